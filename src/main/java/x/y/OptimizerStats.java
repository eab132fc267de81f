package x.y;

public final class OptimizerStats {
    private long itemEntitiesMerged;
    private long itemUnitsMoved;
    private long experienceEntitiesMerged;
    private long experienceOrbCountMoved;
    private long processedCandidates;
    private long queueCapacitySkips;

    public void itemMerged(int amount) {
        itemEntitiesMerged++;
        itemUnitsMoved += amount;
    }

    public void experienceMerged(int orbCount) {
        experienceEntitiesMerged++;
        experienceOrbCountMoved += orbCount;
    }

    public void candidateProcessed() {
        processedCandidates++;
    }

    public void capacitySkip() {
        queueCapacitySkips++;
    }

    public Snapshot snapshot() {
        return new Snapshot(itemEntitiesMerged, itemUnitsMoved, experienceEntitiesMerged,
                experienceOrbCountMoved, processedCandidates, queueCapacitySkips);
    }

    public record Snapshot(
            long itemEntitiesMerged,
            long itemUnitsMoved,
            long experienceEntitiesMerged,
            long experienceOrbCountMoved,
            long processedCandidates,
            long queueCapacitySkips
    ) {
    }
}
