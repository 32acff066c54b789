/*
 * Holds a chunk renderer, a direction and a size, plus an EnumSet of Direction flags that starts
 * empty; the four-argument constructor ignores its extra argument.
 */
package app.strings;

import java.util.EnumSet;
import java.util.Set;

public class RequestOptions {
	  final ChunkRenderer owner;
	  final Direction kind;
	  final Set flags = EnumSet.noneOf(Direction.class);
	  final int size;
	  
	  RequestOptions(ChunkRenderer owner, Direction kind, int size, Object extra)
	  {
	    this(owner, kind, size);
	  }
	  
	  public RequestOptions(ChunkRenderer owner, Direction kind, int size)
	  {
	    this.owner = owner;
	    this.kind = kind;
	    this.size = size;
	  }
	}
