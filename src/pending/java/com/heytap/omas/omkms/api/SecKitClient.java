/*
 * Wraps a key-management client whose operations depend on a prior init. init verifies the
 * caller's identity in "WB" or "CERTS" auth mode, picks the matching session ticket manager
 * singleton, asks it to initialise a session, and records the outcome in mClientInitInfo as
 * session key type "SessionKey" or "WB". macSign, encrypt, decrypt and macVerify refuse to run on
 * the main thread, require that state through checkClientState, build a KmsRequest from it and
 * pass it with mSessionTicketManager to TextNoteMode or a CryptoProvider. macSign and encrypt also
 * check the session ticket's time window and re-run initialisation through updateTicket when it
 * has expired.
 */
package com.heytap.omas.omkms.api;

import auth.IdentityHelper;

import crypto.CryptoProvider;
import crypto.CryptoProviderFactory;
import crypto.TextNoteMode;

import log.KmsLogger;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.heytap.omas.omkms.data.InitParamSpec;
import com.heytap.omas.omkms.data.AuthParamSpec;
import com.heytap.omas.omkms.data.IdentityInfo;
import com.heytap.omas.omkms.data.KmsResult;
import com.heytap.omas.omkms.data.KmsRequest;
import com.heytap.omas.omkms.exception.AuthenticationException;
import com.heytap.omas.omkms.exception.NoSuchAlgorithmException;
import com.heytap.omas.omkms.exception.NoSuchPaddingException;
import com.heytap.omas.omkms.exception.NotAllowMainThreadException;
import com.heytap.omas.omkms.feature.CertsSessionTicketManager;
import com.heytap.omas.omkms.feature.WbSessionTicketManager;
import com.heytap.omas.proto.Omkms3;

@Keep
public final class SecKitClient {
    private static final String TAG = "SecKitClient";

    /**
     * Session key type stored when session init succeeds; "WB" is the only other type this class
     * assigns.
     */
    private static final String TYPE_SESSION = "SessionKey";

    /**
     * Set by initClient to the WB or CERTS singleton before the session request is made, so it is
     * replaced even when that init later throws. Every operation passes it down to the crypto
     * helpers.
     */
    private com.heytap.omas.omkms.feature.SessionTicketManager mSessionTicketManager;

    /**
     * Null until the first init whose result maps to a usable state. A failed init throws before
     * assigning, so an earlier value stays in place.
     */
    private ClientInitInfo mClientInitInfo;

    private volatile boolean isInitializing = false;

    /**
     * Pairs the verified identity with the session key type that operations use to build their
     * KmsRequest.
     */
    private class ClientInitInfo {
        private final IdentityInfo initParamData;
        // SessionKey, WB or NOT ALLOW
        private final String sessionKeyType;

        /**
         * serviceSessionInfo is only checked here and is not kept; the KmsRequest builders fetch
         * it again from mSessionTicketManager when needed.
         */
        private ClientInitInfo(IdentityInfo initParamData,
                               String sessionKeyType,
                               Omkms3.ServiceSessionInfo serviceSessionInfo) {
            if (initParamData == null || sessionKeyType == null) {
                KmsLogger.e("ClientInitInfo",
                        "initParamData:" + initParamData + ",sessionKeyType:" + sessionKeyType);
                throw new IllegalArgumentException("Parameters cannot be null.");
            }
            // initClient turns a success code with a null session into code 1009, so
            // genClientInitResult never reaches this throw with "SessionKey"; a "WB" downgrade may
            // pass null.
            if (TYPE_SESSION.equals(sessionKeyType) && serviceSessionInfo == null) {
                throw new IllegalArgumentException(
                        "serviceSessionInfo cannot be null of ClientInitInfo while sessionKeyType is SessionKey.");
            }
            this.initParamData = initParamData;
            this.sessionKeyType = sessionKeyType;
        }

        @Override
        public String toString() {
            return "ClientInitInfo{" +
                    "initParamData=" + initParamData +
                    ", sessionKeyType='" + sessionKeyType + '\'' +
                    '}';
        }
    }


    public byte[] macSign(Context context, byte[] metaData, String keyId)
            throws AuthenticationException, NotAllowMainThreadException {
        return macSign(context, metaData);
    }

    /**
     * Signs metaData with the session obtained from checkClientSessionTicket and returns the
     * signature text as bytes, or null when TextNoteMode reports failure.
     */
    public byte[] macSign(Context context, byte[] metaData)
            throws AuthenticationException, NotAllowMainThreadException {

        // Compares thread identity with the main looper's thread, so the call must come from a
        // background thread; the same guard opens every public operation and updateTicket.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            throw new NotAllowMainThreadException(
                    "Cannot run this method on mainThread,this method is a long time-consuming api.");
        }
        if (context == null) {
            KmsLogger.e(TAG, "macSign: Parameter invalid context cannot be null.");
            throw new IllegalArgumentException("Parameter invalid context cannot be null.");
        }
        if (metaData == null || metaData.length == 0) {
            KmsLogger.e(
                    TAG, "macSign: Parameter invalid,metaData cannot be null or length == 0.");
            throw new IllegalArgumentException(
                    "Parameter invalid,metaData cannot be null or length == 0.");
        }

        // May refresh an expired ticket by re-running initClient, which can also change the
        // session key type from "SessionKey" to "WB".
        KmsRequest clientSessionTicket = checkClientSessionTicket(context);
        String businessMacSignResult =
                TextNoteMode.businessMacSign(context,
                        clientSessionTicket,
                        metaData, mSessionTicketManager);
        // Failure is reported as null instead of an exception, so callers must check the return
        // value.
        if (businessMacSignResult == null) {
            KmsLogger.e(TAG, "macSign: businessMacSign fail.");
            return null;
        }
        // Encodes with the platform default charset, which on Android is UTF-8.
        return businessMacSignResult.getBytes();
    }

    /**
     * Fixed version string; it does not depend on any client state.
     */
    public static String getSdkVersion() {
        return "1.5.0";
    }

    /**
     * Must complete before any operation; a second call replaces the session ticket manager and
     * client state.
     */
    public void init(Context context, InitParamSpec initParamSpec)
            throws AuthenticationException, NotAllowMainThreadException {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            throw new NotAllowMainThreadException(
                    "Cannot run this method on mainThread,this method is a long time-consuming api.");
        }
        if (context == null || initParamSpec == null) {
            KmsLogger.e(TAG, "init,Parameter invalid.");
            throw new IllegalArgumentException("All of parameters must not be null or empty!");
        }
        // Only logs the API level; it never throws, so no API level is rejected here.
        checkApiSupport();
        initParamSpec.getTicketAuthMode();
        // InitParamSpec is passed where an AuthParamSpec is expected, so initClient sees the same
        // object.
        initClient(context, initParamSpec);
    }

    /**
     * Unlike encrypt and macSign, this builds the request straight from the stored state without
     * session info and skips the ticket expiry check. The cipher text is read as a String,
     * matching the getBytes output of encrypt.
     */
    public byte[] decrypt(Context context, byte[] inputText)
            throws AuthenticationException, NoSuchAlgorithmException, NoSuchPaddingException, NotAllowMainThreadException {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            throw new NotAllowMainThreadException(
                    "Cannot run this method on mainThread," +
                            "this method is a long time-consuming api.");
        }
        if (context == null) {
            throw new IllegalArgumentException("Para invalid," +
                    "context cannot be null or length <= 0.");
        }
        if (inputText == null || inputText.length == 0) {
            throw new IllegalArgumentException("Para invalid," +
                    "context cannot be null or length <= 0.");
        }
        // Throws AuthenticationException when init has not succeeded or the key type is "NOT
        // ALLOW", before mClientInitInfo is dereferenced.
        checkClientState();
        KmsRequest clientSessionTicket =
                KmsRequest.builder().sessionKeyType(mClientInitInfo.sessionKeyType)
                        .identity(mClientInitInfo.initParamData).build();

        // The provider is chosen from the param spec kept at init, so it matches the one encrypt
        // uses for the same client.
        CryptoProvider cryptoService =
                CryptoProviderFactory.forAlgorithm(clientSessionTicket.getIdentity().getParamSpec());

        return cryptoService.decrypt(context, new String(inputText),
                clientSessionTicket, mSessionTicketManager);
    }

    /**
     * Encrypts plainText under the key named by mKeyId with algorithm mEncAlg; the result is the
     * provider's text cipher as bytes, or null when the provider returns null.
     */
    public byte[] encrypt(Context context, byte[] plainText, String mKeyId,
                          String mEncAlg)
            throws AuthenticationException, NoSuchAlgorithmException,
            NoSuchPaddingException, NotAllowMainThreadException {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            throw new NotAllowMainThreadException(
                    "Cannot run this method on mainThread," +
                            "this method is a long time-consuming api.");
        }
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null.");
        }
        // Rejects empty key id and algorithm strings as well as null ones, because
        // TextUtils.isEmpty covers both.
        if (plainText == null || plainText.length == 0 || 
            TextUtils.isEmpty(mKeyId) || TextUtils.isEmpty(mEncAlg)) {
            KmsLogger.e(TAG, "encrypt: Parameter invalid.");
            throw new IllegalArgumentException("All of parameters must not be null or empty!");
        }

        // Refreshes the session ticket if needed before the provider is chosen, so getIdentity
        // reflects the latest init.
        KmsRequest clientSessionTicket = checkClientSessionTicket(context);
        CryptoProvider cryptoService =
                CryptoProviderFactory.forAlgorithm(clientSessionTicket.getIdentity().getParamSpec());

        String cipher = cryptoService.encrypt(context, plainText, mKeyId, mEncAlg,
                        clientSessionTicket, mSessionTicketManager);
        if (cipher == null) {
            KmsLogger.e(TAG, "encrypt: businessDataEncrypt fail.");
            return null;
        }
        return cipher.getBytes();
    }

    /**
     * Verifies metaDataMac for the given access key id; the boolean comes straight from
     * TextNoteMode.businessMacVerify.
     */
    public boolean macVerify(Context context,
                             byte[] accessKeyId,
                             byte[] metaDataMac)
            throws AuthenticationException, NotAllowMainThreadException {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            throw new NotAllowMainThreadException(
                    "Cannot run this method on mainThread," +
                            "this method is a long time-consuming api.");
        }
        if (context == null) {
            throw new IllegalArgumentException("context must not be null.");
        }
        if (accessKeyId == null || accessKeyId.length == 0) {
            throw new IllegalArgumentException("accessKey must not be null or empty.");
        }
        if (metaDataMac == null || metaDataMac.length == 0) {
            throw new IllegalArgumentException(
                    "accessKey must not be null or empty.");
        }
        // Like decrypt, this uses the stored state without a ticket expiry check or session info.
        checkClientState();

        KmsRequest clientSessionTicket =
                KmsRequest.builder().sessionKeyType(mClientInitInfo.sessionKeyType)
                        .identity(mClientInitInfo.initParamData).build();

        // The access key id is decoded with the default charset before being handed over.
        return TextNoteMode.businessMacVerify(
                context, clientSessionTicket, new String(accessKeyId),
                metaDataMac, mSessionTicketManager);
    }

    private void checkApiSupport() {
        int sdkInt = Build.VERSION.SDK_INT;
        KmsLogger.i(TAG, "checkApiSupport: current android api version:" + sdkInt);

        KmsLogger.i(TAG, "checkApiSupport: current android api version:" + sdkInt);
    }

    /**
     * Builds the request for macSign and encrypt. For "WB" it returns a request with only the key
     * type and identity. For "SessionKey" it fetches the current session, and if its begin/end
     * window is no longer valid it re-runs init and rebuilds the request from whatever type that
     * init produced.
     */
    private KmsRequest checkClientSessionTicket(Context context)
            throws AuthenticationException, NotAllowMainThreadException {
        checkClientState();
        KmsRequest clientSessionTicket;
        if (TYPE_SESSION.equals(mClientInitInfo.sessionKeyType)) {
            Omkms3.ServiceSessionInfo serviceSessionInfo =
                    mSessionTicketManager.
                            getServiceSessionInfo(context,
                                    mClientInitInfo.initParamData.getParamSpec());

            // A missing session for a "SessionKey" client is treated as not initialised rather
            // than refreshed.
            if (TYPE_SESSION.equals(mClientInitInfo.sessionKeyType) && serviceSessionInfo == null) {
                KmsLogger.e(TAG, "checkClientState: init key type is " +
                        "SessionKey while serviceSessionInfo is null,this should not take place always.");
                throw new AuthenticationException("SecKitClient not initialized.");
            }

            // IdentityHelper decides validity from the session's begin and end times and the
            // context.
            if (!IdentityHelper.isTicketValid(context,
                    serviceSessionInfo.getBeginTime(),
                    serviceSessionInfo.getEndTime())) {
                KmsLogger.i(TAG, "macSign: session ticket time expired,will update session ticket.");
                // updateTicket calls initClient, which either assigns fresh state or throws, so a
                // failed refresh ends the operation here.
                updateTicket(context);
                // Rechecks the state because the refresh replaced mClientInitInfo and must still
                // leave a usable client.
                checkClientState();
                // After a refresh in WB auth mode, a non-fatal server code downgrades the client
                // to "WB", so both types must be handled here. Example: code 1009 from a null
                // session leads to the "WB" request.
                if (TYPE_SESSION.equals(mClientInitInfo.sessionKeyType)) {
                    serviceSessionInfo = mSessionTicketManager.
                            getServiceSessionInfo(context,
                                    mClientInitInfo.initParamData.getParamSpec());
                    if (TYPE_SESSION.equals(mClientInitInfo.sessionKeyType) && serviceSessionInfo == null) {
                        KmsLogger.e(TAG, "checkClientState: init key type is " +
                                "SessionKey while serviceSessionInfo is null,this should not take" +
                                " place always.");
                        throw new AuthenticationException("SecKitClient not initialized.");
                    }
                    // The refreshed session is not checked against its time window again; it is
                    // used as returned.
                    clientSessionTicket = KmsRequest.builder().sessionInfo(serviceSessionInfo)
                            .sessionKeyType(TYPE_SESSION)
                            .identity(mClientInitInfo.initParamData).build();
                } else {
                    clientSessionTicket = KmsRequest.builder().sessionKeyType("WB")
                            .identity(mClientInitInfo.initParamData).build();
                }
            } else {
                clientSessionTicket = KmsRequest.builder().sessionInfo(serviceSessionInfo)
                        .sessionKeyType(TYPE_SESSION)
                        .identity(mClientInitInfo.initParamData).build();
            }
        } else {
            clientSessionTicket = KmsRequest.builder().sessionKeyType("WB")
                    .identity(mClientInitInfo.initParamData).build();
        }
        return clientSessionTicket;
    }

    /**
     * Shared guard for all operations: state must exist, carry identity and a param spec, and not
     * have the "NOT ALLOW" key type.
     */
    private void checkClientState() throws AuthenticationException {
        if (mClientInitInfo == null
                || mClientInitInfo.initParamData == null
                || mClientInitInfo.initParamData.getParamSpec() ==  null
                || "NOT ALLOW".equals(mClientInitInfo.sessionKeyType)) {
            throw new AuthenticationException("SecKitClient not initialized.");
        }
    }

    /**
     * Maps the session init result to client state. Success codes assign "SessionKey", fatal codes
     * throw, and in non-CERTS mode other codes downgrade to "WB". mClientInitInfo is assigned only
     * on paths that do not throw.
     */
    private void genClientInitResult(IdentityInfo initParamData,
                                     KmsResult initRequestResult,
                                     Omkms3.ServiceSessionInfo serviceSessionInfo)
            throws AuthenticationException {
        // CERTS has no fallback: any code other than 0 throws, so a CERTS client is never "WB".
        if ("CERTS".equals(
                initParamData.getParamSpec().getAuthMode())) {
            switch (initRequestResult.code()) {
                case 0:
                    mClientInitInfo = new ClientInitInfo(
                            initParamData,
                            TYPE_SESSION,
                            serviceSessionInfo);
                    break;
                // The app name is decoded with the default charset just for the message.
                case 16:
                    throw new AuthenticationException(
                            "Fatal error,cannot init," + "this app name not found:" +
                                    new String(initParamData.getParamSpec().getAppName())
                                    + ",server code:" + initRequestResult.code());
                default:
                    throw new AuthenticationException(
                            "Fatal error,cannot init,code:" + initRequestResult.code());
            }
        } else {
            // Every auth mode other than CERTS reaches this branch; initClient only allows "WB"
            // here.
            switch (initRequestResult.code()) {
                case 0:
                    mClientInitInfo = new ClientInitInfo(initParamData,
                            TYPE_SESSION, serviceSessionInfo);
                    break;
                case 16:
                    throw new AuthenticationException(
                            "Fatal error,cannot init,this app name not found:"
                                    + new String(initParamData.getParamSpec().getAppName())
                                    + ",server code:" + initRequestResult.code());
                // Both codes are fatal in WB mode and never downgrade, unlike the default branch.
                case 36:
                case 37:
                    throw new AuthenticationException("Fatal error,cannot init," +
                            "this WB key table so file cannot use anymore, server code:"
                            + initRequestResult.code());
                // Example: initClient sets code 1009 when the session is null; in WB mode that
                // lands here, so the client still initialises with key type "WB" and no session.
                default:
                    KmsLogger.e(TAG,
                            "genInitSessionTicketResult:  something wrong occur," +
                                    " can downgrade to wb mode, code:" +
                                    initRequestResult.code());
                    mClientInitInfo =
                            new ClientInitInfo(
                                    initParamData,
                                    "WB",
                                    serviceSessionInfo);
            }
        }
        // Reached only after an assignment, so mClientInitInfo is non-null here.
        KmsLogger.i(TAG, "genClientInitResult: " + mClientInitInfo.sessionKeyType);
    }

    /**
     * Shared by init and updateTicket: verifies the identity, selects the ticket manager, requests
     * a session and passes the result to genClientInitResult.
     */
    private void initClient(Context context, AuthParamSpec initParamSpec)
            throws AuthenticationException {

        if (context == null || initParamSpec == null) {
            KmsLogger.e(TAG, "initClient: parameters invalid,context:" +
                    context + ",pramSpec:" + initParamSpec);
            throw new IllegalArgumentException(
                    "Parameters invalid,any of parameters cannot be null.");
        }

        IdentityInfo initParamData;
        // A switch on a String throws NullPointerException when getAuthMode returns null, before
        // any state changes.
        switch (initParamSpec.getAuthMode()) {
            // WB mode needs a positive identity check; a null result stops init before a manager
            // is selected.
            case "WB":
                initParamData = IdentityHelper
                        .verifyIdentity(context, initParamSpec);
                if (initParamData == null) {
                    throw new AuthenticationException(
                            "The identity verification of the white box user failed.");
                }
                mSessionTicketManager = WbSessionTicketManager.getInstance();
                break;
            case "CERTS":
                // CERTS mode builds the identity directly from the spec, with no IdentityHelper
                // call.
                mSessionTicketManager = CertsSessionTicketManager.getInstance();
                initParamData = IdentityInfo.from(initParamSpec).build();
                break;
            default:
                throw new IllegalStateException(
                        "Always should not take place here. Unexpected value: " +
                                initParamSpec.getAuthMode());
        }

        Omkms3.ServiceSessionInfo serviceSessionInfo = null;
        // The identity goes to the manager selected above; mSessionTicketManager must be set
        // before this line.
        KmsResult initRequestResult =
                mSessionTicketManager.requestSessionInit(context, initParamData);

        // The session is fetched only on success, so failed requests reach genClientInitResult
        // with a null session.
        if (initRequestResult.code() == 0) {
            serviceSessionInfo = mSessionTicketManager.getServiceSessionInfo(context, initParamSpec);
            if (serviceSessionInfo == null) {
                KmsLogger.e(TAG, "initClient: service ticket is null,should not take place always.");
                // Rewrites success as a non-zero code so genClientInitResult never stores
                // "SessionKey" without a session; CERTS then throws and WB downgrades.
                initRequestResult = KmsResult.builder().code(1009).build();
            }
        }

        genClientInitResult(
                initParamData,
                initRequestResult, serviceSessionInfo);
    }

    /**
     * Re-runs initClient with the param spec saved by the last init, to refresh an expired session
     * ticket.
     */
    private void updateTicket(Context context)
            throws AuthenticationException, NotAllowMainThreadException {

        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            throw new NotAllowMainThreadException(
                    "Cannot run this method on mainThread,this method is a long time-consuming api.");
        }
        if (context == null) {
            KmsLogger.e(TAG, "update: context invalid.");
            throw new IllegalArgumentException("Context must not be null or empty!");
        }

        // Checks the same fields as checkClientState but not the "NOT ALLOW" key type.
        if (mClientInitInfo == null ||
                mClientInitInfo.initParamData == null ||
                mClientInitInfo.initParamData.getParamSpec() == null) {
            KmsLogger.e(TAG, "updateTicket: The SecKitClient has not been initialized " +
                    "with interface init().");
            throw new AuthenticationException(
                    "The SecKitClient has not been initialized with interface init()."
            );
        }

        // Passes the stored spec back through initClient, so the auth mode and manager follow the
        // original init, and mClientInitInfo is replaced by the new result.
        initClient(context, mClientInitInfo.initParamData.getParamSpec());
    }
}
