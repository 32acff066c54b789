package app.strings;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

import java.lang.invoke.MethodHandles;
import java.util.List;

public class GoalMeleeAttack extends Goal2
{
    /** The closest entity accepted by the filters in the last search. */
    protected Entity2 target;
    private PathNavigatorBase navigator;
    /** The entity this goal is attached to. */
    protected Mob mob;
    /** Horizontal distance searched for matching entities. */
    private float range;
    private Path path;
    /** The speed used while the target is close. */
    private double nearSpeed;
    /** The speed used while the target is further away. */
    private double farSpeed;
    private Predicate filter;
    /** Accepts living entities that the mob's controller can target. */
    public final Predicate entityFilter = new Predicate()
    {
        private static final long key = Bootstrap3.create(0xc91e23577c0328fcL ^ 0xa508314f73b60d74L, 0x2e4be284180b4fe5L ^ 0xcf9d938b77e38566L, MethodHandles.lookup().lookupClass()).scale(0x769e573ea0a40488L ^ 0x769e0ef04ac932fdL);

        public boolean isValidTarget(final Entity2 entity)
        {
            final long mixedKey = key ^ (0x5c5f4412e541115cL ^ 0x5c5f33527b4eef31L);
            if (entity.isAlive())
            {
                return GoalMeleeAttack.this.mob.getSensing().checkVisible(entity);
            }

            return false;
        }

        @Override
        public boolean apply(final Object object) {
            return this.isValidTarget((Entity2) object);
        }
    };

    public GoalMeleeAttack(Mob mobIn, Predicate predicate, float searchLength, double farSpeedIn, double nearSpeedIn)
    {
        this.mob = mobIn;
        filter = predicate;
        this.range = searchLength;
        farSpeed = farSpeedIn;
        nearSpeed = nearSpeedIn;
        this.navigator = mobIn.getView();
        this.setPriority(1);
    }
    
    private static final long decodeKey = Bootstrap3.create(0x75a99347c08e443bL ^ 0xf4ebbfb3a91c99dL, 0x49227ec462f8dfc2L ^ 0x7435aa2e06be5e1L, MethodHandles.lookup().lookupClass()).scale(0x7669ee00b4b35578L ^ 0x7669732bdd089626L);
    
    @Override
    public void clearTarget()
    {
        this.target = null;
    }

    /**
     * Returns whether the goal should begin execution.
     */
    
    @Override
    public boolean findTarget()
    {
        final long mixedKey = decodeKey ^ (0xdf8c43b33cc56a8eL ^ 0xdf8c4ac9000cad65L);
        World worldIn = this.mob.world;
        Mob mobIn = this.mob;

        BoundingBox axisalignedbb = mob.getBoundingBox().expand((double) this.range, 3.0D, (double) this.range);
        List entities = worldIn.getEntitiesInBox(mobIn, axisalignedbb, Predicates.and(new Predicate[] {Predicates2.IS_RIDING, this.entityFilter, filter}));

        if (entities.isEmpty())
        {
            return false;
        }

        this.target = (Entity2) entities.get(0);

        Vector3 pointAround = PathFinder.findPointAround(this.mob, 16, 7, new Vector3(this.target.posX, this.target.posY, this.target.posZ));

        if (pointAround == null)
        {
            return false;
        }

        // a point that is closer to the target than the mob already is gets rejected
        if (this.target.getDistanceSq(pointAround.x, pointAround.y, pointAround.z) < this.target.getDistanceSqToEntity(this.mob))
        {
            return false;
        }

        this.path = this.navigator.pathTo(pointAround.x, pointAround.y, pointAround.z);

        if (this.path == null)
        {
            return false;
        }

        return this.path.matches(pointAround);
    }

    /**
     * Returns whether an in-progress goal should continue executing
     */
    
    @Override
    public boolean canContinue()
    {
        return !navigator.isPathDone();
    }

    /**
     * Execute a one shot task or start executing a continuous task
     */
    @Override
    public void start()
    {
        this.navigator.setPath(this.path, this.farSpeed);
    }


    @Override
    public void tick()
    {
        final long mixedKey = decodeKey ^ (0x1e3b3e9848502c7aL ^ 0x1e3b553f17357a2bL);

        if (mob.getDistanceSqToEntity(target) < 49.0)
        {
            this.mob.getView().setSearchRange(this.nearSpeed);
        }
        else
        {
            this.mob.getView().setSearchRange(this.farSpeed);
        }
    }
}
