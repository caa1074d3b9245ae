// Stand-in for the Bukkit server API: an online player, who keeps what they receive.
package org.bukkit.entity;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

import standin.StandInServer;

public class Player implements HumanEntity, OfflinePlayer, CommandSender {
    private final StandInServer server;
    private final String name;
    private final UUID uniqueId;
    private final InetSocketAddress address;
    private final Set<String> permissions;
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private final Map<PotionEffectType, PotionEffect> effects = new ConcurrentHashMap<>();
    private final Set<Player> hidden = Collections.synchronizedSet(new HashSet<>());
    private GameMode gameMode = GameMode.SURVIVAL;
    private Location location;
    private InventoryView openView;
    private String kickReason;
    private boolean online = true;
    private boolean leaving;

    public Player(StandInServer server, String name, UUID uniqueId, InetSocketAddress address,
                  Set<String> permissions, Location location) {
        this.server = server;
        this.name = name;
        this.uniqueId = uniqueId;
        this.address = address;
        this.permissions = permissions;
        this.location = location;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    public InetSocketAddress getAddress() {
        return address;
    }

    @Override
    public boolean hasPermission(String permission) {
        return permissions.contains(permission) || server.isDefaultPermission(permission);
    }

    @Override
    public void sendMessage(String message) {
        received.add(message);
        server.show(name, message);
    }

    /**
     * This stub writes a chat line and ignores the fade timings, where Bukkit shows an on-screen
     * title.
     */
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        sendMessage("[title] " + title + " / " + subtitle);
    }

    /** Everything this player was sent, titles and clickable lines included, oldest first. */
    public List<String> getReceived() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public Spigot spigot() {
        return new Spigot();
    }

    public class Spigot {
        /** Clickable lines are kept as their text followed by the command each click runs. */
        public void sendMessage(BaseComponent... components) {
            StringBuilder line = new StringBuilder(BaseComponent.toLegacyText(components));
            for (BaseComponent component : components) {
                appendClicks(component, line);
            }
            Player.this.sendMessage(line.toString());
        }

        private void appendClicks(BaseComponent component, StringBuilder line) {
            if (component.getClickEvent() != null) {
                line.append(" {click: ").append(component.getClickEvent().getValue()).append('}');
            }
            if (component.getExtra() != null) {
                component.getExtra().forEach(extra -> appendClicks(extra, line));
            }
        }
    }

    /**
     * This stub does nothing for an offline or leaving player. Otherwise it keeps the reason and
     * disconnects at once, with no PlayerKickEvent, which Bukkit fires and a plugin may cancel.
     */
    public void kickPlayer(String message) {
        if (!online || leaving) {
            return;
        }
        kickReason = message;
        server.show(name, "[kicked] " + message);
        server.disconnect(this);
    }

    public String getKickReason() {
        return kickReason;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isLeaving() {
        return leaving;
    }

    public void setLeaving(boolean leaving) {
        this.leaving = leaving;
    }

    public void addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
    }

    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
    }

    public boolean hasPotionEffect(PotionEffectType type) {
        return effects.containsKey(type);
    }

    public void hidePlayer(Plugin plugin, Player other) {
        if (other != this && hidden.add(other)) {
            server.show(name, "[hidden] " + other.getName());
        }
    }

    public void showPlayer(Plugin plugin, Player other) {
        if (other != this && hidden.remove(other)) {
            server.show(name, "[shown] " + other.getName());
        }
    }

    public boolean canSee(Player other) {
        return !hidden.contains(other);
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    /**
     * Bukkit fires a cancellable PlayerGameModeChangeEvent first, but this stub always applies the
     * mode.
     */
    public void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
        server.show(name, "[game mode] " + gameMode);
    }

    public World getWorld() {
        return location.getWorld();
    }

    public Location getLocation() {
        return location;
    }

    /**
     * This stub always moves and returns true, with no PlayerTeleportEvent, which in Bukkit can
     * cancel the move and give false.
     */
    public boolean teleport(Location destination) {
        location = destination;
        return true;
    }

    public boolean teleport(Player destination) {
        server.show(name, "[teleported] to " + destination.getName());
        return teleport(destination.getLocation());
    }

    public InventoryView getOpenInventory() {
        return openView;
    }

    public InventoryView openInventory(Inventory inventory) {
        closeInventory();
        openView = new InventoryView(inventory);
        server.show(name, "[inventory] " + inventory.describe());
        return openView;
    }

    public void closeInventory() {
        if (openView != null) {
            InventoryView closed = openView;
            openView = null;
            server.getPluginManager().callEvent(new InventoryCloseEvent(this, closed));
        }
    }

    public boolean performCommand(String command) {
        return server.dispatch(this, command);
    }
}
