// Stand-in for the Play services task API: a completion listener.
package c.a.a.b.i;

public interface d_2<T> {
	void a(i<T> task);
}
