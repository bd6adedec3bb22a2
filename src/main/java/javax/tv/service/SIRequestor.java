package javax.tv.service;

/**
 * Receives the result of an asynchronous service information request.
 */
public interface SIRequestor {

    void notifySuccess(SIRetrievable[] result);

    void notifyFailure(SIRequestFailureType reason);
}
