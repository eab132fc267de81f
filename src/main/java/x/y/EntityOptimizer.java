package x.y;

import com.destroystokyo.paper.event.entity.EntityAddToWorldEvent;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.DoubleSupplier;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.Item;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntitySpawnEvent;
import org.bukkit.event.entity.ItemSpawnEvent;
import org.bukkit.inventory.ItemStack;

public final class EntityOptimizer implements Listener {
    private final ArrayDeque<Candidate> queue = new ArrayDeque<>();
    private final Set<UUID> queuedIds = new HashSet<>();
    private final OptimizerStats stats = new OptimizerStats();
    private final DoubleSupplier msptSupplier;
    private PluginSettings settings;
    private int nextRunTick;

    public EntityOptimizer(PluginSettings settings, DoubleSupplier msptSupplier) {
        this.settings = settings;
        this.msptSupplier = msptSupplier;
    }

    public void updateSettings(PluginSettings settings) {
        this.settings = settings;
        trimQueue();
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onItemSpawn(ItemSpawnEvent event) {
        enqueue(event.getEntity());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onEntitySpawn(EntitySpawnEvent event) {
        if (event.getEntity() instanceof ExperienceOrb orb) {
            enqueue(orb);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onEntityAddedToWorld(EntityAddToWorldEvent event) {
        enqueue(event.getEntity());
    }

    public void enqueue(Entity entity) {
        if (!settings.optimizerEnabled()) {
            return;
        }
        int minimumAge;
        if (entity instanceof Item) {
            if (!settings.itemsEnabled()) {
                return;
            }
            minimumAge = settings.itemMinimumAgeTicks();
        } else if (entity instanceof ExperienceOrb) {
            if (!settings.experienceEnabled()) {
                return;
            }
            minimumAge = settings.experienceMinimumAgeTicks();
        } else {
            return;
        }

        UUID id = entity.getUniqueId();
        if (queuedIds.contains(id)) {
            return;
        }
        if (queue.size() >= settings.maxQueueSize()) {
            stats.capacitySkip();
            return;
        }
        queuedIds.add(id);
        queue.addLast(new Candidate(id, Bukkit.getCurrentTick() + Math.max(1, minimumAge)));
    }

    public void tick(int currentTick) {
        if (!settings.optimizerEnabled() || currentTick < nextRunTick || queue.isEmpty()) {
            return;
        }
        nextRunTick = currentTick + settings.processEveryTicks();

        int limit = msptSupplier.getAsDouble() >= settings.overloadMspt()
                ? Math.min(settings.maxEntitiesPerRun(), settings.overloadedEntitiesPerRun())
                : settings.maxEntitiesPerRun();
        long deadline = System.nanoTime() + settings.maxTimePerRunNanos();
        int seen = 0;
        int initialSize = queue.size();
        while (seen < initialSize && seen < limit && !queue.isEmpty() && System.nanoTime() < deadline) {
            Candidate candidate = queue.pollFirst();
            seen++;
            if (candidate.notBeforeTick() > currentTick) {
                queue.addLast(candidate);
                continue;
            }
            queuedIds.remove(candidate.entityId());
            Entity entity = Bukkit.getEntity(candidate.entityId());
            if (entity == null || !entity.isValid() || entity.isDead()) {
                continue;
            }
            if (entity instanceof Item item && settings.itemsEnabled()) {
                mergeItem(item);
                stats.candidateProcessed();
            } else if (entity instanceof ExperienceOrb orb && settings.experienceEnabled()) {
                mergeExperience(orb);
                stats.candidateProcessed();
            }
        }
    }

    private void mergeItem(Item first) {
        if (!isEligibleItem(first)) {
            return;
        }
        double horizontal = settings.itemHorizontalRadius();
        double vertical = settings.itemVerticalRadius();
        Location origin = first.getLocation();
        List<Entity> nearby = first.getNearbyEntities(horizontal, vertical, horizontal);
        for (Entity candidate : nearby) {
            if (!(candidate instanceof Item second) || !first.isValid() || !second.isValid()
                    || !withinRadius(origin, second.getLocation(), horizontal, vertical)) {
                continue;
            }
            mergeCompatibleItems(first, second);
        }
    }

    private void mergeCompatibleItems(Item first, Item second) {
        if (!isEligibleItem(second)
                || !Objects.equals(first.getOwner(), second.getOwner())
                || !Objects.equals(first.getThrower(), second.getThrower())
                || first.canMobPickup() != second.canMobPickup()
                || first.canPlayerPickup() != second.canPlayerPickup()
                || first.willAge() != second.willAge()
                || first.isUnlimitedLifetime() != second.isUnlimitedLifetime()
                || first.isInvulnerable() != second.isInvulnerable()
                || first.getHealth() != second.getHealth()) {
            return;
        }

        ItemStack primary = first.getItemStack();
        ItemStack source = second.getItemStack();
        if (!primary.isSimilar(source)) {
            return;
        }
        int space = primary.getMaxStackSize() - primary.getAmount();
        if (space <= 0) {
            return;
        }
        int moved = Math.min(space, source.getAmount());
        if (moved <= 0) {
            return;
        }

        primary.setAmount(primary.getAmount() + moved);
        first.setItemStack(primary);
        first.setTicksLived(Math.max(first.getTicksLived(), second.getTicksLived()));
        first.setPickupDelay(Math.max(first.getPickupDelay(), second.getPickupDelay()));
        int remaining = source.getAmount() - moved;
        if (remaining == 0) {
            queuedIds.remove(second.getUniqueId());
            second.remove();
            stats.itemMerged(moved);
        } else {
            source.setAmount(remaining);
            second.setItemStack(source);
        }
    }

    private void mergeExperience(ExperienceOrb first) {
        if (!isEligibleExperience(first)) {
            return;
        }
        double horizontal = settings.experienceHorizontalRadius();
        double vertical = settings.experienceVerticalRadius();
        Location origin = first.getLocation();
        List<Entity> nearby = first.getNearbyEntities(horizontal, vertical, horizontal);
        for (Entity candidate : nearby) {
            if (!(candidate instanceof ExperienceOrb second) || !first.isValid() || !second.isValid()
                    || !isEligibleExperience(second)
                    || !withinRadius(origin, second.getLocation(), horizontal, vertical)
                    || first.getExperience() != second.getExperience()
                    || first.getSpawnReason() != second.getSpawnReason()
                    || !Objects.equals(first.getTriggerEntityId(), second.getTriggerEntityId())
                    || !Objects.equals(first.getSourceEntityId(), second.getSourceEntityId())) {
                continue;
            }
            int movable = (int) Math.min((long) Integer.MAX_VALUE - first.getCount(), second.getCount());
            if (movable <= 0) {
                continue;
            }
            first.setCount(first.getCount() + movable);
            first.setTicksLived(Math.max(first.getTicksLived(), second.getTicksLived()));
            int remaining = second.getCount() - movable;
            if (remaining == 0) {
                queuedIds.remove(second.getUniqueId());
                second.remove();
                stats.experienceMerged(movable);
            } else {
                second.setCount(remaining);
            }
        }
    }

    private boolean isEligibleItem(Item item) {
        ItemStack stack = item.getItemStack();
        return item.isValid()
                && !item.isDead()
                && item.getTicksLived() >= settings.itemMinimumAgeTicks()
                && item.isOnGround()
                && item.getFireTicks() <= 0
                && item.customName() == null
                && item.getScoreboardTags().isEmpty()
                && item.getPersistentDataContainer().getKeys().isEmpty()
                && !stack.getType().isAir()
                && stack.getAmount() > 0;
    }

    private boolean isEligibleExperience(ExperienceOrb orb) {
        return orb.isValid()
                && !orb.isDead()
                && orb.getTicksLived() >= settings.experienceMinimumAgeTicks()
                && orb.getFireTicks() <= 0
                && orb.customName() == null
                && orb.getScoreboardTags().isEmpty()
                && orb.getPersistentDataContainer().getKeys().isEmpty()
                && orb.getCount() > 0
                && orb.getExperience() >= 0;
    }

    private boolean withinRadius(Location first, Location second, double horizontal, double vertical) {
        if (first.getWorld() != second.getWorld()) {
            return false;
        }
        double dx = first.getX() - second.getX();
        double dy = Math.abs(first.getY() - second.getY());
        double dz = first.getZ() - second.getZ();
        return dy <= vertical && dx * dx + dz * dz <= horizontal * horizontal;
    }

    private void trimQueue() {
        while (queue.size() > settings.maxQueueSize()) {
            Candidate removed = queue.pollLast();
            if (removed != null) {
                queuedIds.remove(removed.entityId());
            }
        }
    }

    public int queueSize() {
        return queue.size();
    }

    public OptimizerStats.Snapshot stats() {
        return stats.snapshot();
    }

    private record Candidate(UUID entityId, int notBeforeTick) {
    }
}
