package com.ralbeno.ssugardrop.listeners;

import com.ralbeno.ssugardrop.Main;

import org.bukkit.event.Listener;

/**
 * Registered by Main beside DropProtectionListener. It handles no event yet: nothing in the
 * plugin defines what a voucher is.
 */
public class VoucherListener implements Listener {

    private final Main plugin;

    public VoucherListener(Main plugin) {
        this.plugin = plugin;
    }
}
