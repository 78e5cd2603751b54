// Stand-in server (stubs/): a plain replacement for the Minecraft server, enough to load and drive the plugin.
package standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/** Runs the due tasks on each tick, in the order they were scheduled. */
public class StandinScheduler implements BukkitScheduler {
    private final StandinServer server;
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;
    private int lastId;

    public StandinScheduler(StandinServer server) {
        this.server = server;
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable runnable, long delay, long period) {
        // Delay and period are raised to at least 1, so a negative period repeats each tick
        // instead of running once as in Bukkit; the plugin's enabled state is not checked.
        Task task = new Task(++lastId, plugin, runnable, currentTick + Math.max(1, delay), Math.max(1, period));
        tasks.add(task);
        return task;
    }

    public void tick() {
        currentTick++;
        for (Task task : new ArrayList<>(tasks)) {
            if (task.cancelled || task.nextRun > currentTick) continue;
            task.nextRun += task.period;
            try {
                task.runnable.run();
            } catch (RuntimeException e) {
                server.print("[WARNING] Task #" + task.id + " for " + task.plugin.getName() + " generated an exception: " + e);
            }
        }
        tasks.removeIf(task -> task.cancelled);
    }

    private static final class Task implements BukkitTask {
        private final int id;
        private final Plugin plugin;
        private final Runnable runnable;
        private final long period;
        private long nextRun;
        private boolean cancelled;

        private Task(int id, Plugin plugin, Runnable runnable, long nextRun, long period) {
            this.id = id;
            this.plugin = plugin;
            this.runnable = runnable;
            this.nextRun = nextRun;
            this.period = period;
        }

        @Override
        public int getTaskId() { return id; }

        @Override
        public void cancel() { cancelled = true; }
    }
}
