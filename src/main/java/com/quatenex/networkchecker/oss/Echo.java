package com.quatenex.networkchecker.oss;

/**
 * Class for returning the result of an API call with a listener.
 * 通过监听器返回接口调用结果
 */
public class Echo<T> {

    /**
     * Exactly one of result and exception is meant to be set; the exception factory leaves result
     * null and the result factory leaves exception null.
     */
    public final T result;

    public final Exception exception;

    public boolean intermediate = false;

    public static <T> Echo<T> exception(Exception exception){
        return new Echo<T>(exception);
    }

    public static <T> Echo<T> result(T result){
        return new Echo<T>(result);
    }

    private Echo(Exception e){
        this.result = null;
        this.exception = e;
    }

    private Echo(T result){
        this.result = result;
        this.exception = null;
    }

    /**
     * Success is judged only by exception being null. A null result with no exception still counts
     * as success.
     */
    public boolean isSuccess(){
        return exception == null;
    }


    public interface Listener<T> {
        void onEcho(T result);
    }

    public interface ExceptionListener {
        void onExceptionEcho(Exception e);
    }

}
