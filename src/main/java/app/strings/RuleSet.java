/*
 * Holds rule lists, two flags, a TileLayer and a FallbackSource, all fixed once by the
 * constructor, and hands them back through the Resolver2 accessors without computing anything.
 */
package app.strings;

import java.util.List;

public class RuleSet implements Resolver2 {
	protected final boolean         enabled;
	public static boolean          assertionsDisabled;
	protected final TileLayer          policy;
	protected final List            rules;
	
	protected final FallbackSource          context;
	protected final boolean           strict;
	protected final List      rulesByKind;
	
	@Override
	public boolean isEnabled(){
		// Reports the strict flag; the enabled flag is reported by isReady instead.
		return strict;
	}
	
	public RuleSet(List rules, List rulesByKind, boolean strict, boolean enabled, TileLayer policy, FallbackSource context){
		
		this.rules     = rules;
		this.rulesByKind     = rulesByKind;
		this.strict  = strict;
		this.enabled  = enabled;
		this.policy = policy;
		this.context   = context;
		
	}
	
	// ConfigSource2 is the one sprite class behind TileLayer.
	@Override
	public ConfigSource2 getResult(){
		// A policy that is not a ConfigSource2 makes this cast throw ClassCastException.
		return (ConfigSource2) policy;
	}
	
	@Override
	public boolean isClosed(){
		return false;
	}

	@Override
	public List getEntries() {
		return rules;
	}

	@Override
	public FallbackSource getSource() {
		return context;
	}

	/** Rules registered for the given kind. */
	@Override
	public List findAll(Direction kind) {
		// Indexes by the kind's ordinal, so rulesByKind needs an entry at each Direction ordinal,
		// or get throws IndexOutOfBoundsException.
		return (List) rulesByKind.get(kind.ordinal());
	}

	@Override
	public boolean isReady() {
		return enabled;
	}
}
