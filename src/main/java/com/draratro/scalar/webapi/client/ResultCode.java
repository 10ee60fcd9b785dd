package com.draratro.scalar.webapi.client;

/**
 * The result of a request with server.
 */
public class ResultCode {

    /**
     * At an initial state, the result code is: Undefined.
     */
    public static final int Undefined = 0;
    /**
     * Unknown error.
     */
    public static final int Error = -1;
    /**
     * Request is canceled.
     */
    public static final int Cancel = -2;
    /**
     * Response timeout exceeded.
     */
    public static final int SocketTimeout = -3;
    /**
     * The client is not ready.
     */
    @Deprecated
    public static final int ClientNotReady = -4;
    /**
     * The server is not supported.
     */
    @Deprecated
    public static final int UnsupportedServer = -5;
    /**
     * The specified service doesn't exist.
     */
    public static final int NoSuchService = -6;
    /**
     * Too many requests are being processed.
     */
    static final int RequestTooMuch = -7;
    /**
     * Request success.
     */
    public static final int Ok = 200;
    /**
     * Wrong format of argument.
     */
    public static final int IllegalArgument = 3;
    /**
     * When the parameter count doesn't match the requirement.
     */
    static final int IllegalDataFormat = 4;
    /**
     * The request is invalid.
     */
    public static final int IllegalRequest = 5;
    /**
     * JSON is not correctly formatted.
     */
    public static final int IllegalResponse = 6;
    /**
     * Can't operate corresponding operation because of the current status of the accessed server.
     */
    public static final int IllegalState = 7;
    /**
     * When the type of the parameters can't match the requirement.
     */
    static final int IllegalType = 8;
    /**
     * Index is out of bounds.
     */
    static final int IndexOutOfBounds = 9;
    /**
     * Send to the caller if an element is not supported.
     */
    static final int NoSuchElement = 10;
    /**
     * Throw an exception which means no such field if there is no such field.
     */
    static final int NoSuchField = 11;
    /**
     * Throw an exception when the method doesn't exist.
     */
    public static final int NoSuchMethod = 12;
    /**
     * Throw an exception when the pointer is null.
     */
    static final int NullPointer = 13;
    /**
     * Throw an exception when the protocol version is not supported.
     */
    public static final int UnsupportedVersion = 14;
    /**
     * Throw an exception when the operation is not supported.
     */
    public static final int UnsupportedOperation = 15;
    // HTTP error
    /**
     * Unauthorized request.
     */
    public static final int Unauthorized = 401;
    /**
     * Forbidden request.
     */
    public static final int Forbidden = 403;
    /**
     * The request's resources were not found.
     */
    public static final int NotFound = 404;
    /**
     * Not acceptable.
     */
    static final int NotAcceptable = 406;
    /**
     * Not implemented.
     */
    public static final int NotImplemented = 501;
    /**
     * Service unavailable.
     */
    public static final int ServiceUnavailable = 503;

    /**
     * Request entity too large.
     */
    public static final int RequestEntityTooLarge = 413;
    /**
     * Request URI too long.
     */
    public static final int RequestUriTooLong = 414;
    
    // vendor-specific HTTP error
    /**
     * This original error is used when the number of Notification Request is over the maximum number
     * of addable Notification Requests.
     */
    public static final int NumOfNotificationRequestsMaximum = 40001;
    /**
     * Returned when a notification request is requested again.
     */
    public static final int RequestNotificationAgain = 40000;
    /**
     * If a request with same ID has already been received, this value will be returned.
     */
    public static final int RequestDuplicated = 40003;

    /**
     * Encryption failed.
     */
    public static final int EncryptionFailed = 40002;

    /**
     * Do not use the default constructor.
     */
    protected ResultCode() {
    }
}
