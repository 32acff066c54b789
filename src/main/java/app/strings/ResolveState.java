package app.strings;

/**
 * State object which maintains resolving state information for a specific path
 * resolve request.
 */
final class ResolveState
{
	/**
	 * The first lookup owner instance.
	 */
	public final Settings3 start;

	/**
	 * The currently active lookup owner instance.
	 */
	public Settings3 current;

	/**
	 * The instance that created this state.
	 */
	final Settings3 owner;

	ResolveState(final Settings3 start)
	{
		this.owner = start;
		this.start = start;
	}
}
