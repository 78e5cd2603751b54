// Stand-in for the server API (stubs/): only the members that the plugin and the stand-in server call.
package org.bukkit.util;

import java.util.Locale;

import org.joml.AxisAngle4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** How a display entity is moved, rotated and scaled from its location. */
public final class Transformation {
    private final Vector3f translation;
    private final Quaternionf leftRotation;
    private final Vector3f scale;
    private final Quaternionf rightRotation;

    public Transformation(Vector3f translation, AxisAngle4f leftRotation, Vector3f scale, AxisAngle4f rightRotation) {
        this.translation = new Vector3f(translation);
        this.leftRotation = new Quaternionf(leftRotation);
        this.scale = new Vector3f(scale);
        this.rightRotation = new Quaternionf(rightRotation);
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "translation=(%.3f, %.3f, %.3f) scale=%.3f rotation=(%.3f, %.3f)",
                translation.x, translation.y, translation.z, scale.x, leftRotation.x, rightRotation.y);
    }
}
