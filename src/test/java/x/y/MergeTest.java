/*
 * Tests EntityOptimizer's merging of dropped items and experience orbs in a fresh world. Nearby
 * compatible drops combine once old enough. Items that differ in material, name, ground state,
 * tags, persistent data or distance stay apart, and full stacks take only what fits. A high MSPT
 * limits how many candidates are processed, and the queue holds each entity once up to its
 * configured size. Each test builds its own optimizer from YAML and advances the server and the
 * optimizer together, one tick at a time.
 */
package x.y;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Stream;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MergeTest {
    private AetherOptimize plugin;
    private World world;
    private EntityOptimizer optimizer;
    /**
     * Handed to the optimizer as a supplier, so a test changes the MSPT it sees by assigning this
     * field.
     */
    private double mspt;

    @BeforeEach
    void setUp() throws Exception {
        plugin = Fixture.start();
        world = Bukkit.getServer().createWorld("world");
    }

    /** The optimizer as onEnable registers it, with a run budget that a slow machine does not cut short. */
    private void optimizer(String yaml) throws Exception {
        // The leading key is maxTimePerRunNanos's, set to 10 ms, the highest PluginSettings
        // accepts; it precedes the test's own YAML.
        Fixture.config(plugin, "-1630848678: 10\n" + yaml);
        optimizer = new EntityOptimizer(PluginSettings.from(plugin.getConfig()), () -> mspt);
        Bukkit.getPluginManager().registerEvents(optimizer, plugin);
    }

    private void run(int ticks) {
        for (int tick = 0; tick < ticks; tick++) {
            Bukkit.getServer().tick();
            // Each server tick is followed by one optimizer call with the new tick number, so
            // run(n) ages drops by n ticks.
            optimizer.tick(Bukkit.getCurrentTick());
        }
    }

    private Item drop(double x, double y, double z, Material material, int amount) {
        return world.dropItem(new Location(world, x, y, z), new ItemStack(material, amount));
    }

    @Test
    void closeItemsAndOrbsMerge() throws Exception {
        optimizer("");
        // The other stones are 1.0 block away horizontally, one also 0.5 higher, inside the
        // default radii of 2.5 and 1.5. The orbs are 2 blocks apart horizontally and at most 1
        // vertically, inside 3.0 and 2.0.
        Item first = drop(0.5, 64, 0.5, Material.STONE, 10);
        drop(1.5, 64, 0.5, Material.STONE, 20);
        drop(0.5, 64.5, 1.5, Material.STONE, 30);
        ExperienceOrb orb = world.spawnExperienceOrb(new Location(world, 20, 64, 20), 5);
        world.spawnExperienceOrb(new Location(world, 22, 65, 20), 5);
        world.spawnExperienceOrb(new Location(world, 20, 64, 22), 5);
        run(40);

        // Three stones and three orbs end as one of each: 10 + 20 + 30 = 60 in the first item, and
        // a count of 3 on the first orb.
        assertEquals(2, world.getEntities().size());
        assertEquals(60, first.getItemStack().getAmount());
        assertEquals(3, orb.getCount());
        assertEquals(new OptimizerStats.Snapshot(2, 50, 2, 2, 2, 0), optimizer.stats());
    }

    @Test
    void onlyCompatibleItemsCloseEnoughAndOldEnoughMerge() throws Exception {
        optimizer("");
        // Each pair stands alone 100 blocks from the next. The pair at 0 differs in material, and
        // the pairs at 100 to 400 get one change to their second item below. The pair at 500 is
        // 2.83 apart horizontally, over 2.5, and the pair at 600 is 2 apart vertically, over 1.5.
        Item[] pairs = {
            drop(0, 64, 0, Material.STONE, 1), drop(0, 64, 0, Material.DIRT, 1),
            drop(100, 64, 0, Material.STONE, 1), drop(100, 64, 0, Material.STONE, 1),
            drop(200, 64, 0, Material.STONE, 1), drop(200, 64, 0, Material.STONE, 1),
            drop(300, 64, 0, Material.STONE, 1), drop(300, 64, 0, Material.STONE, 1),
            drop(400, 64, 0, Material.STONE, 1), drop(400, 64, 0, Material.STONE, 1),
            drop(500, 64, 0, Material.STONE, 1), drop(502, 64, 2, Material.STONE, 1),
            drop(600, 64, 0, Material.STONE, 1), drop(600, 66, 0, Material.STONE, 1),
        };
        pairs[3].customName(Component.text("named"));
        pairs[5].setOnGround(false);
        pairs[7].getScoreboardTags().add("tagged");
        pairs[9].getPersistentDataContainer().getKeys().add(new NamespacedKey("other", "data"));
        // Ender pearls stack to 16, so 10 + 10 ends as 16 and 4; which item holds which is not
        // fixed, hence the sort below.
        Item full = drop(700, 64, 0, Material.ENDER_PEARL, 10);
        Item rest = drop(700, 64, 0, Material.ENDER_PEARL, 10);
        // Orbs of values 5 and 7 at the same spot.
        ExperienceOrb orb = world.spawnExperienceOrb(new Location(world, 800, 64, 0), 5);
        world.spawnExperienceOrb(new Location(world, 800, 64, 0), 7);

        // After 15 ticks the drops are younger than the default minimum age of 20 ticks; after 30
        // more they are old enough.
        run(15);
        assertEquals(10, full.getItemStack().getAmount(), "nothing before the minimum age");
        run(30);
        for (Item item : pairs) {
            assertTrue(item.isValid());
            assertEquals(1, item.getItemStack().getAmount());
        }
        assertEquals(List.of(4, 16), Stream.of(full, rest).map(item -> item.getItemStack().getAmount()).sorted().toList(),
                "a full stack takes only what fits");
        assertEquals(1, orb.getCount(), "orbs of other values stay apart");
        // Moving part of one pearl stack into the other does not count as an item merge.
        assertEquals(0, optimizer.stats().itemEntitiesMerged());
    }

    @Test
    void overloadCapsARun() throws Exception {
        optimizer("");
        // Thirty stones 10 blocks apart, so none can merge and every one is a separate candidate.
        for (int index = 0; index < 30; index++) {
            drop(index * 10, 64, 0, Material.STONE, 1);
        }
        // 60 MSPT is above the default overloadMspt of 47, and the expected 12 equals the default
        // overloadedEntitiesPerRun. Back at 10 MSPT all 30 are processed within 10 more ticks.
        mspt = 60.0;
        run(21);
        assertEquals(12, optimizer.stats().processedCandidates());
        mspt = 10.0;
        run(10);
        assertEquals(30, optimizer.stats().processedCandidates());
    }

    @Test
    void queueHoldsEachEntityOnceUpToItsCapacity() throws Exception {
        // The key is maxQueueSize's, whose default is 12000 and whose minimum is 100; 200 lets all
        // 150 drops fit.
        optimizer("-1843481586: 200\n");
        for (int index = 0; index < 150; index++) {
            drop(index * 10, 64, 0, Material.STONE, 1);
        }
        assertEquals(150, optimizer.queueSize(), "spawn and add-to-world events queue an item once");
        Fixture.config(plugin, "-1843481586: 100\n");
        // Lowering maxQueueSize through updateSettings trims the existing queue to the new limit.
        optimizer.updateSettings(PluginSettings.from(plugin.getConfig()));
        assertEquals(100, optimizer.queueSize());
        drop(5000, 64, 0, Material.STONE, 1);
        assertEquals(100, optimizer.queueSize());
        assertEquals(2, optimizer.stats().queueCapacitySkips(), "one for each of its two events");

        // The key is optimizerEnabled's. config() replaces the whole file, so this also drops the
        // queue limit of 100 and the 10 ms budget.
        Fixture.config(plugin, "1598712446: false\n");
        optimizer.updateSettings(PluginSettings.from(plugin.getConfig()));
        run(40);
        assertFalse(optimizer.stats().processedCandidates() > 0, "a disabled optimizer does not run");
    }
}
