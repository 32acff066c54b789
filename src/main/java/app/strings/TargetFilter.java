package app.strings;

/** The filter the TargetingMob hunts with, under the name it uses: PersistentFilter's test. */
class TargetFilter extends PersistentFilter {

	TargetFilter(TargetingMob creature) {
		super(creature);
	}
}
