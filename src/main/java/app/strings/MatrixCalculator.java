/*
 * Reads two float matrices from the graphics state into NIO buffers, copies them into the
 * inherited projection and view arrays, multiplies them into the combined array and derives six
 * normalized planes from it. A single shared instance is created in the static initializer.
 * getInstance reruns computeMatrix on that instance before returning it, so each caller receives
 * planes built from the state current at that call. Inside computeMatrix the order is fixed: the
 * buffers are filled and drained first, then every combined entry is written, and only then are
 * the planes read out of combined, each one normalized as soon as its four values are set.
 */
package app.strings;

import java.nio.FloatBuffer;

/**
 * Fills the projection, view, combined and planes arrays it inherits from Frustum; none of them is
 * allocated here, so their sizes come from Frustum and must match the counts read and written
 * below.
 */
public class MatrixCalculator extends Frustum {
	/**
	 * Receives the first matrix read in computeMatrix and is drained into projection.
	 */
	private FloatBuffer bufferA;
	/**
	 * Receives the second matrix read in computeMatrix and is drained into view.
	 */
	private FloatBuffer bufferB;
	private FloatBuffer bufferC;
	public static boolean assertionsDisabled;

	public MatrixCalculator() {
		// Each buffer is allocated once here and reused on every computeMatrix call; its capacity
		// must be at least the limit later set on it, because NIO's limit throws
		// IllegalArgumentException when asked for more than capacity.
		bufferA = BufferFactory
				.createFloatBuffer((int) ((long) -1406744327 ^ -1406744343));
		bufferB = BufferFactory
				.createFloatBuffer((int) ((long) 1189545615 ^ 1189545631));
		bufferC = BufferFactory
				.createFloatBuffer((int) ((long) 1468996387 ^ 1468996403));
	}

	/**
	 * Recomputes before returning, so every call costs a full matrix read and plane rebuild, and
	 * because the instance is shared it also refreshes the planes seen by every other holder, such
	 * as each OffsetBoxTester built with the no-argument constructor.
	 */
	public static Frustum getInstance() {
		instance.computeMatrix();
		return instance;
	}
	
	static {
		// Runs when the class is first initialized, so instance is set before any getInstance
		// call; the constructor does not call computeMatrix, so the planes hold whatever Frustum
		// gives them until the first getInstance or computeMatrix.
		instance = new MatrixCalculator();
	}

	public void computeMatrix() {
		// Clearing sets position to zero and limit to capacity so each graphics read starts at the
		// front of the buffer instead of after what the previous call consumed.
		bufferA.clear();
		bufferB.clear();
		bufferC.clear();
		// The first read fills bufferA, which is copied into projection below, and the second
		// fills bufferB, which is copied into view; swapping the two calls would swap the matrices
		// and change every combined entry.
		GlStateManager.getFloat((int) ((long) 569617152 ^ 569614503), bufferA);
		GlStateManager.getFloat((int) ((long) 705575580 ^ 705573178),
				bufferB);
		// These locals alias the inherited arrays and do not copy them, so the get calls below
		// fill projection and view in place.
		float[] projection = this.projection;
		float[] view = this.view;
		// flip sets position to zero, and the explicit limit then fixes how many floats are
		// readable whatever limit flip left. get(float[]) copies exactly the array's length and
		// throws BufferUnderflowException if fewer floats remain, so projection must not be longer
		// than this limit.
		bufferA.flip().limit(
				(int) ((long) -880135335 ^ -880135351));
		bufferA.get(projection);
		bufferB.flip().limit(
				(int) ((long) -679977107 ^ -679977091));
		// After this both source arrays hold the current matrices, and both buffers stay exhausted
		// until the next clear.
		bufferB.get(view);
		// Clip matrix: projection multiplied by model-view
		this.combined[(int) ((long) 2043293084 ^ 2043293084)] = view[(int) ((long) -1686557066 ^ -1686557066)]
				* projection[(int) ((long) 1357885503 ^ 1357885503)]
				+ view[(int) ((long) 1939281996 ^ 1939281997)]
						* projection[(int) ((long) 2076586859 ^ 2076586863)]
				+ view[(int) ((long) 1229690545 ^ 1229690547)]
						* projection[(int) ((long) 975543222 ^ 975543230)]
				+ view[(int) ((long) -1998676113 ^ -1998676116)]
						* projection[(int) ((long) -1750648530 ^ -1750648542)];
		// Each combined entry is a sum of four products, each pairing one view element with one
		// projection element. No assignment reads combined, so their order among themselves does
		// not matter, but all of them must finish before the plane extraction below reads
		// combined.
		this.combined[(int) ((long) 1980650168 ^ 1980650169)] = view[(int) ((long) -1389315227 ^ -1389315227)]
				* projection[(int) ((long) 199783745 ^ 199783744)]
				+ view[(int) ((long) 2120977918 ^ 2120977919)]
						* projection[(int) ((long) -1263676471 ^ -1263676468)]
				+ view[(int) ((long) 237736649 ^ 237736651)]
						* projection[(int) ((long) -1076102604 ^ -1076102595)]
				+ view[(int) ((long) 1193496499 ^ 1193496496)]
						* projection[(int) ((long) -1553838751 ^ -1553838740)];
		this.combined[(int) ((long) -1486428207 ^ -1486428205)] = view[(int) ((long) -969382495 ^ -969382495)]
				* projection[(int) ((long) 985839087 ^ 985839085)]
				+ view[(int) ((long) -913559149 ^ -913559150)]
						* projection[(int) ((long) 550533227 ^ 550533229)]
				+ view[(int) ((long) 770876745 ^ 770876747)]
						* projection[(int) ((long) 1970628204 ^ 1970628198)]
				+ view[(int) ((long) -111247387 ^ -111247386)]
						* projection[(int) ((long) 716420763 ^ 716420757)];
		this.combined[(int) ((long) -1670603262 ^ -1670603263)] = view[(int) ((long) 1428044416 ^ 1428044416)]
				* projection[(int) ((long) 1399555966 ^ 1399555965)]
				+ view[(int) ((long) -727434468 ^ -727434467)]
						* projection[(int) ((long) -2095958089 ^ -2095958096)]
				+ view[(int) ((long) -1147076214 ^ -1147076216)]
						* projection[(int) ((long) 1323615483 ^ 1323615472)]
				+ view[(int) ((long) 1237062808 ^ 1237062811)]
						* projection[(int) ((long) -922131255 ^ -922131258)];
		this.combined[(int) ((long) -378045783 ^ -378045779)] = view[(int) ((long) 298866095 ^ 298866091)]
				* projection[(int) ((long) -725958305 ^ -725958305)]
				+ view[(int) ((long) 820155241 ^ 820155244)]
						* projection[(int) ((long) 1827229370 ^ 1827229374)]
				+ view[(int) ((long) -1073622783 ^ -1073622777)]
						* projection[(int) ((long) -2144003697 ^ -2144003705)]
				+ view[(int) ((long) -1026721706 ^ -1026721711)]
						* projection[(int) ((long) -228731084 ^ -228731080)];
		this.combined[(int) ((long) -1969856538 ^ -1969856541)] = view[(int) ((long) 651424665 ^ 651424669)]
				* projection[(int) ((long) -213728324 ^ -213728323)]
				+ view[(int) ((long) 382884960 ^ 382884965)]
						* projection[(int) ((long) 1159049416 ^ 1159049421)]
				+ view[(int) ((long) 359003867 ^ 359003869)]
						* projection[(int) ((long) 1656224235 ^ 1656224226)]
				+ view[(int) ((long) 166768217 ^ 166768222)]
						* projection[(int) ((long) -1848005034 ^ -1848005029)];
		this.combined[(int) ((long) 96123334 ^ 96123328)] = view[(int) ((long) 927800874 ^ 927800878)]
				* projection[(int) ((long) -167115322 ^ -167115324)]
				+ view[(int) ((long) -1054788777 ^ -1054788782)]
						* projection[(int) ((long) 931129770 ^ 931129772)]
				+ view[(int) ((long) -1168861038 ^ -1168861036)]
						* projection[(int) ((long) -573813162 ^ -573813156)]
				+ view[(int) ((long) -1109858131 ^ -1109858134)]
						* projection[(int) ((long) -1481313654 ^ -1481313660)];
		this.combined[(int) ((long) -376473205 ^ -376473204)] = view[(int) ((long) 850669616 ^ 850669620)]
				* projection[(int) ((long) -1886093968 ^ -1886093965)]
				+ view[(int) ((long) -1624664868 ^ -1624664871)]
						* projection[(int) ((long) 1804774719 ^ 1804774712)]
				+ view[(int) ((long) -433279198 ^ -433279196)]
						* projection[(int) ((long) 857355319 ^ 857355324)]
				+ view[(int) ((long) -203955671 ^ -203955666)]
						* projection[(int) ((long) -1198706381 ^ -1198706372)];
		this.combined[(int) ((long) -1733975739 ^ -1733975731)] = view[(int) ((long) 43907643 ^ 43907635)]
				* projection[(int) ((long) 1392698459 ^ 1392698459)]
				+ view[(int) ((long) 1079724227 ^ 1079724234)]
						* projection[(int) ((long) 288405436 ^ 288405432)]
				+ view[(int) ((long) 1791683373 ^ 1791683367)]
						* projection[(int) ((long) 338152583 ^ 338152591)]
				+ view[(int) ((long) 969034262 ^ 969034269)]
						* projection[(int) ((long) -415252836 ^ -415252848)];
		this.combined[(int) ((long) 1094488046 ^ 1094488039)] = view[(int) ((long) -516755115 ^ -516755107)]
				* projection[(int) ((long) 492524405 ^ 492524404)]
				+ view[(int) ((long) 2069261604 ^ 2069261613)]
						* projection[(int) ((long) 1759937208 ^ 1759937213)]
				+ view[(int) ((long) 32171858 ^ 32171864)]
						* projection[(int) ((long) -318106763 ^ -318106756)]
				+ view[(int) ((long) 654914710 ^ 654914717)]
						* projection[(int) ((long) -2053304237 ^ -2053304226)];
		this.combined[(int) ((long) -1658678269 ^ -1658678263)] = view[(int) ((long) -869578078 ^ -869578070)]
				* projection[(int) ((long) -1476629501 ^ -1476629503)]
				+ view[(int) ((long) -1015351358 ^ -1015351349)]
						* projection[(int) ((long) -144475433 ^ -144475439)]
				+ view[(int) ((long) 1401594554 ^ 1401594544)]
						* projection[(int) ((long) 1139703838 ^ 1139703828)]
				+ view[(int) ((long) -948909332 ^ -948909337)]
						* projection[(int) ((long) -1849227086 ^ -1849227076)];
		this.combined[(int) ((long) 373337173 ^ 373337182)] = view[(int) ((long) -1295360512 ^ -1295360504)]
				* projection[(int) ((long) 265117689 ^ 265117690)]
				+ view[(int) ((long) 395172042 ^ 395172035)]
						* projection[(int) ((long) -1749023111 ^ -1749023106)]
				+ view[(int) ((long) -359697089 ^ -359697099)]
						* projection[(int) ((long) -1445291099 ^ -1445291090)]
				+ view[(int) ((long) -376233811 ^ -376233818)]
						* projection[(int) ((long) 1736114124 ^ 1736114115)];
		this.combined[(int) ((long) 218744110 ^ 218744098)] = view[(int) ((long) 175350745 ^ 175350741)]
				* projection[(int) ((long) -1583415715 ^ -1583415715)]
				+ view[(int) ((long) 2043496593 ^ 2043496604)]
						* projection[(int) ((long) -1623292171 ^ -1623292175)]
				+ view[(int) ((long) -153908979 ^ -153908989)]
						* projection[(int) ((long) -765998045 ^ -765998037)]
				+ view[(int) ((long) 1426187428 ^ 1426187435)]
						* projection[(int) ((long) -379868198 ^ -379868202)];
		this.combined[(int) ((long) 1077638492 ^ 1077638481)] = view[(int) ((long) 836622128 ^ 836622140)]
				* projection[(int) ((long) 1703046234 ^ 1703046235)]
				+ view[(int) ((long) 41098592 ^ 41098605)]
						* projection[(int) ((long) -2082763281 ^ -2082763286)]
				+ view[(int) ((long) 1943571205 ^ 1943571211)]
						* projection[(int) ((long) -581179639 ^ -581179648)]
				+ view[(int) ((long) 1413325438 ^ 1413325425)]
						* projection[(int) ((long) -1718314108 ^ -1718314103)];
		this.combined[(int) ((long) 871005345 ^ 871005359)] = view[(int) ((long) 586859100 ^ 586859088)]
				* projection[(int) ((long) 1772818934 ^ 1772818932)]
				+ view[(int) ((long) -1173157145 ^ -1173157142)]
						* projection[(int) ((long) 337732226 ^ 337732228)]
				+ view[(int) ((long) 730539134 ^ 730539120)]
						* projection[(int) ((long) 1766562155 ^ 1766562145)]
				+ view[(int) ((long) 2046209005 ^ 2046208994)]
						* projection[(int) ((long) -1318253523 ^ -1318253533)];
		// The last combined entry; from here on combined is only read.
		this.combined[(int) ((long) 1728072837 ^ 1728072842)] = view[(int) ((long) -1972539699 ^ -1972539711)]
				* projection[(int) ((long) -315694900 ^ -315694897)]
				+ view[(int) ((long) -427196695 ^ -427196700)]
						* projection[(int) ((long) 1182412362 ^ 1182412365)]
				+ view[(int) ((long) 1270842940 ^ 1270842930)]
						* projection[(int) ((long) -1832385716 ^ -1832385721)]
				+ view[(int) ((long) -653356442 ^ -653356439)]
						* projection[(int) ((long) -1817601640 ^ -1817601641)];
		// Extract the six frustum planes from the clip matrix and normalize each
		final float[] array = this.planes[(int) ((long) -792630014 ^ -792630014)];
		// Each plane value is built from two combined entries; this plane and the ones in array4
		// and array5 subtract the second entry from the first, while array2, array3 and array6 add
		// them.
		array[(int) ((long) 68072655 ^ 68072655)] = this.combined[(int) ((long) 927452342 ^ 927452341)]
				- this.combined[(int) ((long) 18735999 ^ 18735999)];
		array[(int) ((long) -181991210 ^ -181991209)] = this.combined[(int) ((long) -1178918971 ^ -1178918974)]
				- this.combined[(int) ((long) -1115388361 ^ -1115388365)];
		array[(int) ((long) 447208571 ^ 447208569)] = this.combined[(int) ((long) -1656725853 ^ -1656725848)]
				- this.combined[(int) ((long) 598561385 ^ 598561377)];
		array[(int) ((long) 993588497 ^ 993588498)] = this.combined[(int) ((long) -2076789519 ^ -2076789506)]
				- this.combined[(int) ((long) -1796387057 ^ -1796387069)];
		// Normalizing right after the four values are set means later planes never depend on an
		// unnormalized one, and every plane leaves this method scaled the same way.
		this.normalize(array);
		// planes is inherited and indexed by plane number; each inner array is written in place
		// through this local reference, so Frustum must already have allocated it.
		final float[] array2 = this.planes[(int) ((long) -363873714 ^ -363873713)];
		array2[(int) ((long) -1937018349 ^ -1937018349)] = this.combined[(int) ((long) -1298445324 ^ -1298445321)]
				+ this.combined[(int) ((long) -111707962 ^ -111707962)];
		array2[(int) ((long) 587786596 ^ 587786597)] = this.combined[(int) ((long) -1311337611 ^ -1311337614)]
				+ this.combined[(int) ((long) -463211906 ^ -463211910)];
		array2[(int) ((long) -246111104 ^ -246111102)] = this.combined[(int) ((long) 420167331 ^ 420167336)]
				+ this.combined[(int) ((long) -1003820251 ^ -1003820243)];
		array2[(int) ((long) -1953968550 ^ -1953968551)] = this.combined[(int) ((long) -1451269360 ^ -1451269345)]
				+ this.combined[(int) ((long) 336450546 ^ 336450558)];
		this.normalize(array2);
		final float[] array3 = this.planes[(int) ((long) -30154559 ^ -30154557)];
		array3[(int) ((long) -12414092 ^ -12414092)] = this.combined[(int) ((long) -1929552541 ^ -1929552544)]
				+ this.combined[(int) ((long) -1210051418 ^ -1210051417)];
		array3[(int) ((long) 277967163 ^ 277967162)] = this.combined[(int) ((long) 947051663 ^ 947051656)]
				+ this.combined[(int) ((long) -829638067 ^ -829638072)];
		array3[(int) ((long) -721570811 ^ -721570809)] = this.combined[(int) ((long) 1260056445 ^ 1260056438)]
				+ this.combined[(int) ((long) -364386955 ^ -364386948)];
		array3[(int) ((long) 1877839987 ^ 1877839984)] = this.combined[(int) ((long) 1792686592 ^ 1792686607)]
				+ this.combined[(int) ((long) -1380248902 ^ -1380248905)];
		this.normalize(array3);
		final float[] array4 = this.planes[(int) ((long) 35660247 ^ 35660244)];
		array4[(int) ((long) -1215161333 ^ -1215161333)] = this.combined[(int) ((long) 2069137424 ^ 2069137427)]
				- this.combined[(int) ((long) -1790030476 ^ -1790030475)];
		array4[(int) ((long) 2144359469 ^ 2144359468)] = this.combined[(int) ((long) -258816859 ^ -258816862)]
				- this.combined[(int) ((long) -696412842 ^ -696412845)];
		array4[(int) ((long) 1462477861 ^ 1462477863)] = this.combined[(int) ((long) 1323876678 ^ 1323876685)]
				- this.combined[(int) ((long) 1855095304 ^ 1855095297)];
		array4[(int) ((long) -983952377 ^ -983952380)] = this.combined[(int) ((long) -1110536654 ^ -1110536643)]
				- this.combined[(int) ((long) -913546952 ^ -913546955)];
		this.normalize(array4);
		final float[] array5 = this.planes[(int) ((long) 1434181883 ^ 1434181887)];
		array5[(int) ((long) 1141204315 ^ 1141204315)] = this.combined[(int) ((long) 124895638 ^ 124895637)]
				- this.combined[(int) ((long) 451724541 ^ 451724543)];
		array5[(int) ((long) 1440298769 ^ 1440298768)] = this.combined[(int) ((long) 147849340 ^ 147849339)]
				- this.combined[(int) ((long) 601980852 ^ 601980850)];
		array5[(int) ((long) -1255777491 ^ -1255777489)] = this.combined[(int) ((long) -1109971208 ^ -1109971213)]
				- this.combined[(int) ((long) -136371723 ^ -136371713)];
		array5[(int) ((long) -1300858445 ^ -1300858448)] = this.combined[(int) ((long) -1667146028 ^ -1667146021)]
				- this.combined[(int) ((long) 639619337 ^ 639619335)];
		this.normalize(array5);
		// The sixth and last plane; once its normalize call returns, every plane reflects the two
		// matrices read at the start of this call.
		final float[] array6 = this.planes[(int) ((long) -623373465 ^ -623373470)];
		array6[(int) ((long) -210229517 ^ -210229517)] = this.combined[(int) ((long) -1660959648 ^ -1660959645)]
				+ this.combined[(int) ((long) 1740844418 ^ 1740844416)];
		array6[(int) ((long) -813657219 ^ -813657220)] = this.combined[(int) ((long) -59281136 ^ -59281129)]
				+ this.combined[(int) ((long) -2119316840 ^ -2119316834)];
		array6[(int) ((long) 2130093378 ^ 2130093376)] = this.combined[(int) ((long) 1777204241 ^ 1777204250)]
				+ this.combined[(int) ((long) 310183127 ^ 310183133)];
		array6[(int) ((long) -376939529 ^ -376939532)] = this.combined[(int) ((long) -63306151 ^ -63306154)]
				+ this.combined[(int) ((long) 1944410860 ^ 1944410850)];
		this.normalize(array6);
	}

	/**
	 * Divides all four values by the Euclidean length of three of them, keeping the plane's
	 * orientation while scaling the measured part to unit length. Example: if the three squared
	 * terms sum to 25, length is 5 and each of the four values becomes one fifth of what it was.
	 * If those three components are all zero, length is 0 and float division gives infinity or NaN
	 * instead of throwing.
	 */
	private void normalize(float[] plane) {
		float length = MathHelper.sqrt(plane[(int) ((long) -790707551 ^ -790707551)]
				* plane[(int) ((long) 1299692076 ^ 1299692076)]
				+ plane[(int) ((long) 1694265010 ^ 1694265011)]
						* plane[(int) ((long) -1385571314 ^ -1385571313)]
				+ plane[(int) ((long) -1744123185 ^ -1744123187)]
						* plane[(int) ((long) -1397646629 ^ -1397646631)]);
		plane[(int) ((long) 210026655 ^ 210026655)] /= length;
		plane[(int) ((long) -636346762 ^ -636346761)] /= length;
		plane[(int) ((long) 1610119612 ^ 1610119614)] /= length;
		// The fourth value is divided by the same length so the scaled plane describes the same
		// set of points; leaving it unscaled would move the plane.
		plane[(int) ((long) -1575017276 ^ -1575017273)] /= length;
	}

	/**
	 * Declared after the static block but with no initializer, so reaching this declaration does
	 * not overwrite the instance assigned there.
	 */
	private static MatrixCalculator instance;
}
