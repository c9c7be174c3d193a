// Stand-in for the Play services task API: a task that is already finished, with a result or an
// exception. A listener added to it runs at once.
package c.a.a.b.i;

import android.app.Activity;

public class i<T> {
	private final T result;
	private final Exception exception;

	public i(T result, Exception exception) {
		this.result = result;
		this.exception = exception;
	}

	/** Adds a success listener. */
	public i<T> g(f<T> listener) {
		if (q()) listener.a(result);
		return this;
	}

	/** Adds a failure listener. */
	public i<T> e(e_2 listener) {
		if (!q()) listener.e(exception);
		return this;
	}

	/** Adds a completion listener. */
	public i<T> b(Activity activity, d_2<T> listener) {
		listener.a(this);
		return this;
	}

	/** Whether the task succeeded. */
	public boolean q() {
		return exception == null;
	}

	/** The result. */
	public T m() {
		// Returns null for a failed task, unlike Play services' Task, which throws there.
		return result;
	}

	/** The exception, or null. */
	public Exception l() {
		return exception;
	}

	/** The result, or the exception thrown as an X. */
	public <X extends Throwable> T n(Class<X> type) throws X {
		if (type.isInstance(exception)) throw type.cast(exception);
		if (exception != null) throw new RuntimeException(exception);
		return result;
	}
}
