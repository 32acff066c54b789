package app.strings;

public class FlyingPathNavigator extends PathNavigatorBase {
    public FlyingPathNavigator(Creature entity, World worldIn) {
        super(entity, worldIn);
    }

    @Override
    protected boolean isEnabled() {
        return this.canNavigate();
    }

    @Override
    protected PathFinder2 createPathFinder() {
        return new PathFinder2(new WalkNodeEvaluator());
    }

    @Override
    protected boolean isValidStep(Vector3 from, Vector3 to, int width, int height, int depth) {
        // The target is raised by half the width to match the centre height used in
        // getCurrentPosition. Width, height and depth are ignored. No hit or a MISS counts as
        // clear.
        Context hit = this.context.rayTraceBlocks(from, new Vector3(to.x, to.y + (double)this.world.width * 0.5D, to.z), false, true, false);
        return hit == null || hit.mode == Context.Mode.MISS;
    }

    @Override
    protected Vector3 getCurrentPosition() {
        return new Vector3(this.world.posX, this.world.posY + (double)this.world.width * 0.5D, this.world.posZ);
    }

    @Override
    protected void advancePath() {
        Vector3 position = this.getCurrentPosition();

        // Move on to the next node once the current one is closer than speed squared
        float maxSpeed = this.world.width;
        // For example, speed 0.5 gives 0.25, so the mob moves on within 0.5 blocks of the node.
        float sq = maxSpeed * maxSpeed;
        if (position.squaredDistanceTo(this.currentPath.computePoint(this.world, this.currentPath.getVersion())) < (double)sq) {
            this.currentPath.incrementVersion();
        }

        // Looks at most 6 nodes ahead, capped at the last node. It scans back toward the current
        // node and jumps to the farthest node within 6 blocks (36 = 6²) with a clear line.
        int start = Math.min(this.currentPath.getVersion() + 6, this.currentPath.getCount() - 1);

        for(int index = start; index > this.currentPath.getVersion(); --index) {
            Vector3 point = this.currentPath.computePoint(this.world, index);

            double distSq = point.squaredDistanceTo(position);
            if (distSq <= 36.0D && this.isValidStep(position, point, 0, 0, 0)) {
                this.currentPath.setVersion(index);
                break;
            }
        }

        this.updatePosition(position);
    }
}
