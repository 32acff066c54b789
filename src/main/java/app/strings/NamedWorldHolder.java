/*
 * Holds a name and a settings Node. The title comes from the node's getKind, createRenderer always
 * throws and isEnabled always returns true.
 */
package app.strings;

public class NamedWorldHolder implements Describable
{
	private String name;
	private Node world;
	public static boolean assertionsDisabled;
	
	public NamedWorldHolder(String name, Node settings)
	{
		this.name = name; 
		this.world = settings;
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public String getTitle()
	{
		return world.getKind();
	}

	@Override
	public Node getSettings()
	{
		return world;
	}

	@Override
    public Container createRenderer(PlayerInventory level, Player player)
    {
        throw new UnsupportedOperationException();
    }
	
	@Override
	public boolean isEnabled() 
	{
		// The two operands differ, so their XOR is non-zero and this returns true.
		return (-249624645 ^ -249624646) != 0;
	}
}
