/*
 * Keeps one ChunkRenderer and a RequestOptions built lazily from it; setSession drops the built
 * options so that the next getCache creates them again for the new renderer.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class SessionHolder
{
	// key derived when the class loads
	private static final long sessionKey = Bootstrap3.create(0x63d048154e3d3d6bL ^ 0xaeb43bb016cdec81L,
			0x256e7d4b48627bf7L ^ 0xc77c24661750c3aL, MethodHandles.lookup().lookupClass())
			.scale(0x163a3b1009684804L ^ 0x163aad873b8e8474L);
	private RequestOptions cache;
	private ChunkRenderer session;
	
	public void setSession(ChunkRenderer session)
	{
		this.session = session;
		this.cache = null;
	}

	public ChunkRenderer getSession() {
		return this.session;
	}

	public RequestOptions getCache() {
		int flags = Flags.getFlags();
		RequestOptions cached = this.cache;
		// a non-zero flag hands back the current value without creating one
		if (flags != 0)
			return cached;
		
		if (cached == null)
		{
			if (assertionsOff)
				throw null;
			// Built from the session current at this call, with no Direction and zero, then kept
			// until setSession clears it.
			this.cache = new RequestOptions(this.session, (Direction) null, 0);
			if (assertionsOff)
				throw null;
		}
		return this.cache;
	}

	private static boolean assertionsOff;
}
