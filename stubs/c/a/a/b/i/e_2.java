// Stand-in for the Play services task API: a failure listener.
package c.a.a.b.i;

public interface e_2 {
	void e(Exception e);
}
