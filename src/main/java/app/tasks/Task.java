/*
 * Read-only view of an asynchronous result: completion, success, failure exception and value.
 */
package app.tasks;

public abstract class Task<TResult> {

    public abstract boolean isComplete();

    public abstract boolean isSuccessful();

    public abstract Exception getException();

    public abstract TResult getResult();

}
