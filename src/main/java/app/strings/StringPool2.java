/*
 * Builds FIRST_LABEL and SECOND_LABEL once at class load by walking a packed string chunk by
 * chunk, transforming each character with a cycling key and interning the result.
 */
package app.strings;

public class StringPool2
{
	public static final int BUFFER_SIZE = 132108;
	public static final int SIZE_LIMIT = 83;
	public static final String FIRST_LABEL;
	public static final String SECOND_LABEL;

	private static boolean assertionsOff;
	
	static {
		String[] parts = new String[2];
		int index = 0;
		String glue = "";
		int length = "".length();
		int chunkLength = 3;
		// Starts at -1 because each pass increments before reading, which puts the first chunk at
		// index 0 and later skips over the length character.
		int position = -1;
		while (true) {
			int seed = 14;
			position++;
			char[] subdata = glue.substring(position, position + chunkLength).toCharArray();
			
			if (assertionsOff)
				throw null;

			// each chunk is XOR-decoded with a position-dependent key
			int charIndex = 0;
			do
			{
				int operation_api; switch (charIndex % 7)
				{
				case 0: operation_api = 24; break;
				case 1: operation_api = 14; break;
				case 2: operation_api = 15; break;
				case 3: operation_api = 91; break;
				case 4: operation_api = 32; break;
				case 5: operation_api = 78; break;
				default: operation_api = 63; break;
				}
				subdata[charIndex] = ((char)(subdata[charIndex] ^ (seed ^ operation_api)));
				charIndex++;
			}
			while (charIndex < subdata.length);

			String result = new String(subdata).intern();
			if (assertionsOff)
				throw null;
			// With only two slots in parts, glue can hold at most two chunks.
			parts[(index++)] = result;
			if ((position += chunkLength) >= length)
				break;
			// After the fixed first chunk of 3, each chunk's length is read from the character
			// code just before it.
			chunkLength = glue.charAt(position);
		}
		
		FIRST_LABEL = parts[0];
		SECOND_LABEL = parts[1];
		if (assertionsOff) {
			throw null;
		}
	}
}
