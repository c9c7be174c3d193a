// Stand-in for the Play services task API: a success listener.
package c.a.a.b.i;

public interface f<T> {
	void a(T result);
}
