package app.strings;

public interface Transform {
	int transformAt(Direction d, int k);
	Direction transform(Direction d);
	javax.vecmath.l getBounds();
}
