package app.tasks;

/**
 * 任务完成标记接口
 */
public interface CompletionMarker<TResult> {


}
