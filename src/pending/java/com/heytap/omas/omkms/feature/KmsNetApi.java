/*
 * Builds, encrypts, signs and sends requests to the KMS server, returning typed responses for
 * certificates, tickets, service tickets and server time. Each request method first checks network
 * availability and, when it is down, returns a locally built response with code 1006 without any
 * HTTP call. Apart from the certificate request, which sends plain JSON unsigned, each method
 * serializes a protobuf payload to JSON, encrypts it, builds a header with one of the static
 * builders below, and signs the header JSON followed by the encrypted-data JSON. Keys come from
 * one of three sources: white-box contexts held by the session, caller-supplied cekKey/cekIv, or a
 * fresh 32-byte random key that is ECIES-encrypted with a certificate and carried as the header
 * ticket. Requests go through HttpClient.netCall and then ResponseHandler.handle, which receives
 * whichever keys, if any, the request used.
 */
package com.heytap.omas.omkms.feature;

import util.ProtoJsonUtil;
import util.OmkmsLog;
import util.DeviceUtils;
import util.IdUtils;
import util.TimeSync;
import util.Clock;
import util.ByteUtils;
import util.SecretUtils;
import util.EciesUtil;

import crypto.CipherUtil;
import crypto.SignatureUtil;

import api.CertsApi;
import api.ServiceTicketApi;
import api.TicketApi;
import api.TimeApi;

import handler.ResponseHandler;

import result.CertsResponse;
import result.ServiceTicketResponse;
import result.SystemTimeResponse;
import result.TicketResponse;

import android.content.Context;
import android.util.Base64;

import com.google.gson.JsonSyntaxException;
import com.heytap.omas.omkms.data.WbKeyTableInfo;
import com.heytap.omas.omkms.data.AppInfo;
import com.heytap.omas.omkms.data.HeaderParams;
import com.heytap.omas.omkms.data.OmkmsSession;
import com.heytap.omas.core.keytable.WbKeyTableManager;
import com.heytap.omas.omkms.exception.AuthenticationException;
import com.heytap.omas.omkms.exception.NetIOException;
import com.heytap.omas.omkms.network.HttpClient;
import com.heytap.omas.omkms.network.request.BaseOmkmsRequest;
import com.heytap.omas.omkms.network.response.BaseOmkmsResponse;
import com.heytap.omas.proto.Omkms3;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;

import okhttp3.Response;

/**
 * <p>KmsNetApi provides several network api that call KMS server. e.g. {@link KmsNetApi#getKmsTicket(Context, OmkmsSession)}.</p>
 */
public class KmsNetApi {
    /**
     * Only buildCertificateHeader uses this, as its sigType; the other header builders pass
     * literal sig types.
     */
    private static String certificateType = "Certificate";
    private static TimeSync timeProvider = TimeSync.getInstance();

    /**
     * <p>Get Certs from KMS server.</p>
     */
    public static CertsResponse getKmsCerts(
            Context context, OmkmsSession session
    )throws AuthenticationException, NetIOException{
        // A null context, session or app info is rejected before the network check with
        // IllegalAccessError, which is an Error rather than an exception.
        if(context == null || session == null || session.getAppInfo() == null){
            throw new IllegalAccessError("getKmsCerts: Parameters invalid.");
        }
        CertsApi api = new CertsApi();
        BaseOmkmsResponse response = null;
        // With no network, a 1006 response is built locally and no HTTP call is made.
        if (!DeviceUtils.isNetworkAvailable(context)) {

            return (CertsResponse) api.buildResponse(1006, null, null);
        }

        // The payload carries only the app name and device id, each converted from AppInfo's bytes
        // with new String, which uses the platform default charset.
        Omkms3.ReqGetKmsCerts p = Omkms3.ReqGetKmsCerts.newBuilder().
                setAppName(new String(session.getAppInfo().getAppName()))
                .setDeviceId(new String(session.getAppInfo().getDeviceId())).build();

        String pbPayLoad = ProtoJsonUtil.toJson(p, Omkms3.ReqGetKmsCerts.class);
        Response httpResp = null;
        // The JSON payload goes unencrypted into the encryptedData field and the signed-data
        // argument is null. The header timestamp is the local clock plus the TimeSync offset.
        BaseOmkmsRequest request = api.buildRequest(
                buildCertificateHeader(TimeSync.getInstance().getTimeOffset(context)),
                Omkms3.CMSEncryptedData.newBuilder().
                        setEncryptedData(pbPayLoad).build(),
                null, session.getAppInfo().getEnvConfig());
        httpResp = HttpClient.netCall(context, request);
        // Both key arguments are null because this request used no session key.
        response = ResponseHandler.handle(context, session, httpResp, api, request, null, null);

        OmkmsLog.info("NetApiHelper", "getKmsCerts: code:" + response.getCode());

        // The cast relies on the handler returning a CertsResponse for a CertsApi; any other type
        // would throw ClassCastException.
        return (CertsResponse) response;
    }

    /**
     * <p>Get Service Ticket from KMS server.</p>
     * @param context Android context.
     * @param ticket Ticket put in the request header.
     * @param session OmkmsSession instance.
     * @param cekKey Key used to encrypt the request payload.
     * @param cekIv Key used to sign the request.
     * @return ServiceTicketResponse.
     * @throws AuthenticationException If fail.
     */
    public static ServiceTicketResponse fetchServiceTicket(
            Context context,
            String ticket,
            OmkmsSession session,
            byte[] cekKey,
            byte[] cekIv
    ) throws AuthenticationException, NetIOException{
        ServiceTicketApi api = new ServiceTicketApi();
        BaseOmkmsResponse response = null;
        // The whole request is built only when the network is available; otherwise control falls
        // through to the 1006 response at the end.
        if (DeviceUtils.isNetworkAvailable(context)) {
            // The header is built before the payload because it is needed both as signature input
            // and in the request. It carries the caller's ticket and a TimeSync-corrected
            // timestamp.
            Omkms3.Header header = KmsNetApi.buildSessionHeader(context, session, ticket);
            Omkms3.ReqGetServiceTicket p = null;
            List<Omkms3.KeyStats> keylist = null;
            // Key usage statistics come from the white-box key table when one exists for this app.
            WbKeyTableInfo info = WbKeyTableManager.getInstance().getWbKeyTableInfo(context, session.getAppInfo());
            // The assignment inside the condition only runs when info is non-null. A null key list
            // takes the else branch, exactly as a missing table does.
            if (info != null && (keylist = info.getKeyStatus(context, session.getAppInfo())) != null) {
                for(Omkms3.KeyStats keyStats : keylist){
                    keyStats.toString();
                }
                p = Omkms3.ReqGetServiceTicket.newBuilder().setAppName(new String(session.getAppInfo().getAppName()))
                        .setDeviceId(new String(session.getAppInfo().getDeviceId()))
                        .addAllKeyStats(keylist).build();
                info.toString();
            } else {
                // Fallback: a single KeyStats built from the session's app info, with encrypt and
                // decrypt counts of zero, so the request still names the current key.
                Omkms3.KeyStats keyStats = Omkms3.KeyStats.newBuilder()
                        .setKeyId(new String(session.getAppInfo().getWbKeyId()))
                        .setAppName(new String(session.getAppInfo().getAppName()))
                        .setWbId(new String(session.getAppInfo().getWbId()))
                        .setDecryptCount(0).setEncryptCount(0)
                        .build();
                p = Omkms3.ReqGetServiceTicket.newBuilder()
                        .setAppName(new String(session.getAppInfo().getAppName()))
                        .setDeviceId(new String(session.getAppInfo().getDeviceId()))
                        .setKeyStats(keyStats).build();
                // This is only logged; the request still proceeds with the fallback statistics.
                OmkmsLog.error("NetApiHelper", "getServiceTicket:No keyStatus.");
            }

            String pbPayLoad = ProtoJsonUtil.toJson(p, Omkms3.ReqGetServiceTicket.class);
            // The payload JSON bytes are encrypted with cekKey. A null result returns 1007 before
            // any signing or network call.
            Omkms3.CMSEncryptedData cmsEncryptData = CipherUtil.getInstance(session.getAppInfo()).commProtoCmsEncrypt(pbPayLoad.getBytes(), cekKey);
            if (cmsEncryptData == null) {
                OmkmsLog.error("NetApiHelper", "getServiceTicket: cmsEncryptData ==null!");
                response = api.buildResponse(1007, null, null);
                return (ServiceTicketResponse) response;
            }

            // The signature covers the header JSON followed by the encrypted-data JSON and is
            // keyed by cekIv. For example, a 120-byte header JSON and a 300-byte encrypted-data
            // JSON give a 420-byte input with the header first. The same two objects are then
            // passed to buildRequest, so the signed bytes are derived from exactly what the
            // request carries.
            Omkms3.CMSSignedData d = SignatureUtil.commProtoCmsSign(ByteUtils.concat(new byte[][]{
                        ProtoJsonUtil.toJson(header, Omkms3.Header.class).getBytes(),
                        ProtoJsonUtil.toJson(cmsEncryptData, Omkms3.CMSEncryptedData.class).getBytes()}),
                    cekIv);
            if (d == null) {
                OmkmsLog.error("NetApiHelper", "getServiceTicket: cmsSignedData ==null!");
                response = api.buildResponse(1007, null, null);
                return (ServiceTicketResponse) response;
            }

            BaseOmkmsRequest request = api.buildRequest(
                    header,
                    cmsEncryptData,
                    d, session.getAppInfo().getEnvConfig());
            Arrays.toString(cekKey);
            Arrays.toString(cekIv);
            Response httpResp = HttpClient.netCall(context, request);
            // The same cekKey and cekIv are handed to the response handler.
            response = ResponseHandler.handle(context, session, httpResp, api, request, cekKey, cekIv);
            // Only code 0 notifies WbKeyTableManager that a service ticket arrived. Any other code
            // is returned without that notification.
            if (response.getCode() == 0) {
                OmkmsLog.info("NetApiHelper", "getServiceTicket: success.");
                WbKeyTableManager.getInstance().onServiceTicketReceived(context, session.getAppInfo());
            }
            return (ServiceTicketResponse) response;
        }
        return (ServiceTicketResponse) api.buildResponse(1006, null, null);
    }


    /**
     * Builds the header used for certificate requests. The timestamp is the local clock plus
     * certRefreshTime; a clock of 1000 and an offset of 25 give 1050. Only request id, version,
     * sigType, timestamp and nonce are set. The request id is a freshly generated id, not the one
     * held in HeaderParams, and version comes from HeaderParams because the builder never sets it.
     */
    public static Omkms3.Header buildCertificateHeader(long certRefreshTime) {
        HeaderParams header = HeaderParams.builder()
                .requestId(IdUtils.generateId())
                .timestamp(Clock.currentTime() + certRefreshTime)
                .sigType(certificateType)
                .nonce(IdUtils.generateId()).build();

        Omkms3.Header pbHeader = Omkms3.Header.newBuilder()
                .setRequestId(IdUtils.generateId())
                .setVersion(header.getVersion())
                .setSigType(header.getSigType())
                .setTimestamp(header.getTimestamp())
                .setNonce(header.getNonce())
                .build();
        pbHeader.toString();
        return pbHeader;
    }


    /**
     * Builds a session-key header. The timestamp is the local clock plus the TimeSync offset, the
     * UAKIndex names the app, and the ticket string is used as given. Version, encType and keyType
     * are whatever HeaderParams yields without them being set.
     */
    public static Omkms3.Header buildSessionHeader(
            Context context, OmkmsSession session, String ticket) {
        long certRefreshTime =
                TimeSync.getInstance().getTimeOffset(context) + Clock.currentTime();
        HeaderParams header = HeaderParams.builder()
                .requestId(IdUtils.generateId())
                .sigType("SessionKey")
                .timestamp(certRefreshTime)
                .nonce(IdUtils.generateId()).build();

        Omkms3.UAKIndex uakIndex = Omkms3.UAKIndex.newBuilder().setAppName(new String(session.getAppInfo().getAppName()))
                .build();

        Omkms3.Header pbHeader = Omkms3.Header.newBuilder()
                .setRequestId(header.getRequestId())
                .setVersion(header.getVersion())
                .setEncType(header.getEncType())
                .setSigType(header.getSigType())
                .setKeyType(header.getKeyType())
                .setTimestamp(header.getTimestamp())
                .setNonce(header.getNonce())
                .setUakIndex(uakIndex)
                .setTicket(ticket).build();
        pbHeader.toString();
        return pbHeader;
    }

    /**
     * Same as buildSessionHeader, except the nonce is the caller's ext rather than a generated id.
     */
    public static Omkms3.Header buildSessionHeaderWithExtra(
            Context context, OmkmsSession session, String ticket, String ext) {
        long certRefreshTime =
                TimeSync.getInstance().getTimeOffset(context) + Clock.currentTime();
        HeaderParams header = HeaderParams.builder()
                .requestId(IdUtils.generateId())
                .sigType("SessionKey")
                .timestamp(certRefreshTime)
                .nonce(ext).build();

        Omkms3.UAKIndex uakIndex = Omkms3.UAKIndex.newBuilder().setAppName(new String(session.getAppInfo().getAppName()))
                .build();

        Omkms3.Header pbHeader = Omkms3.Header.newBuilder()
                .setRequestId(header.getRequestId())
                .setVersion(header.getVersion())
                .setEncType(header.getEncType())
                .setSigType(header.getSigType())
                .setKeyType(header.getKeyType())
                .setTimestamp(header.getTimestamp())
                .setNonce(header.getNonce())
                .setUakIndex(uakIndex)
                .setTicket(ticket).build();
        pbHeader.toString();
        return pbHeader;
    }

    /**
     * Builds a white-box header whose WBKeyIndex identifies the key by the app name, wb id, wb
     * version and key id from the session's app info. The timestamp is the local clock plus
     * refreshTime, so passing 0 gives the uncorrected local time.
     */
    public static Omkms3.Header buildWbKeyHeader(
            OmkmsSession session, long refreshTime) {
        HeaderParams header = HeaderParams.builder()
                .requestId(IdUtils.generateId())
                .sigType("WB")
                .timestamp(Clock.currentTime() + refreshTime)
                .nonce(IdUtils.generateId()).build();
        Omkms3.WBKeyIndex wbKeyIndex = Omkms3.WBKeyIndex.newBuilder()
                .setAppName(new String(session.getAppInfo().getAppName()))
                .setWbId(new String(session.getAppInfo().getWbId()))
                .setWbVersion(session.getAppInfo().getWbVersion())
                .setKeyId(new String(session.getAppInfo().getWbKeyId()))
                .build();
        Omkms3.Header pbHeader = Omkms3.Header.newBuilder()
                .setRequestId(IdUtils.generateId())
                .setVersion(header.getVersion())
                .setEncType(header.getEncType())
                .setSigType(header.getSigType())
                .setKeyType(header.getKeyType())
                .setTimestamp(header.getTimestamp())
                .setNonce(header.getNonce())
                .setWbKeyIndex(wbKeyIndex)
                .build();
        pbHeader.toString();
        return pbHeader;
    }

    /**
     * Builds an OTK header that names the app as username and carries the ticket bytes
     * Base64-encoded with NO_WRAP, which gives a single line with no newline characters. It sets
     * neither a UAK index nor a white-box index.
     */
    public static Omkms3.Header buildOtkHeader(AppInfo info, long refreshTime, byte[] ticket) {
        HeaderParams header = HeaderParams.builder()
                .requestId(IdUtils.generateId())
                .sigType("OTK")
                .timestamp(Clock.currentTime() + refreshTime)
                .nonce(IdUtils.generateId()).build();
        Omkms3.Header pbHeader = Omkms3.Header.newBuilder()
                .setRequestId(IdUtils.generateId())
                .setVersion(header.getVersion())
                .setEncType(header.getEncType())
                .setSigType(header.getSigType())
                .setKeyType(header.getKeyType())
                .setUsername(new String(info.getAppName()))
                .setTimestamp(header.getTimestamp())
                .setNonce(header.getNonce())
                .setTicket(Base64.encodeToString(ticket, Base64.NO_WRAP))
                .build();
        pbHeader.toString();
        return pbHeader;
    }

    public static SystemTimeResponse getKmsServerSystemTime(
            Context context, OmkmsSession session) throws AuthenticationException, NetIOException {
        // Both white-box contexts are required because the payload is encrypted and signed with
        // white-box keys. If any argument is missing, IllegalArgumentException is thrown.
        if (context == null || session == null || session.getWbEncryptContext() == null ||
                session.getWbSignContext() == null || session.getAppInfo() == null) {
            OmkmsLog.error("NetApiHelper", "getKmsServerSystemTime: parameters invalid.");
            throw new IllegalArgumentException("getKmsServerSystemTime: Parameters invalid.");
        }
        TimeApi api = new TimeApi();
        BaseOmkmsResponse response = null;
        // Only JsonSyntaxException is caught here, and it is mapped to code 1001.
        // AuthenticationException and NetIOException propagate to the caller.
        try {
            if (!DeviceUtils.isNetworkAvailable(context)) {
                response = api.buildResponse(1006, null, null);
                return (SystemTimeResponse) response;
            }

            // The account is the device id, a slash, then the app name; device "d1" and app "a1"
            // give "d1/a1".
            String account = new String(session.getAppInfo().getDeviceId()) + "/" + new String(session.getAppInfo().getAppName());

            if (!DeviceUtils.isNetworkAvailable(context)) {

                response = api.buildResponse(1006, null, null);
                return (SystemTimeResponse) response;
            }

            Omkms3.ReqGetKMSSystemTime p = Omkms3.ReqGetKMSSystemTime.newBuilder().setAccount(account).build();
            // The payload is encrypted with the session's white-box key. A null result returns
            // 1007 without sending anything.
            Omkms3.CMSEncryptedData encryptData = CipherUtil.getInstance(session.getAppInfo()).
                    commProtoCmsWbEncrypt(context,
                            ProtoJsonUtil.toJson(p, Omkms3.ReqGetKMSSystemTime.class).getBytes(), session);
            if (encryptData == null ) {
                OmkmsLog.error("NetApiHelper", "getKmsServerSystemTime: CipherUtil.commProtoCmsEncrypt fail.");
                response = api.buildResponse(1007, null, null);
                return (SystemTimeResponse) response;
            }

            // A refreshTime of 0 means no TimeSync offset is applied, so the timestamp is the
            // plain local clock.
            Omkms3.Header header = KmsNetApi.buildWbKeyHeader(session, 0);

            // The header JSON followed by the encrypted-data JSON is signed with the session's
            // white-box signing context, in the same order used by the other requests.
            Omkms3.CMSSignedData cmsSignedData = SignatureUtil.commProtoCmsWbSign(session,
                    ByteUtils.concat(new byte[][]{
                            ProtoJsonUtil.toJson(header, Omkms3.Header.class).getBytes(),
                            ProtoJsonUtil.toJson(encryptData, Omkms3.CMSEncryptedData.class).getBytes()}));
            if (cmsSignedData == null ) {
                OmkmsLog.error("NetApiHelper", "getKmsServerSystemTime: CipherUtil.commProtoCmsWbSign fail.");
                response = api.buildResponse(1007, null, null);
                return (SystemTimeResponse) response;
            }
            BaseOmkmsRequest request = api.buildRequest(
                    header,
                    encryptData,
                    cmsSignedData,
                    session.getAppInfo().getEnvConfig());
            Response httpResp = null;

            httpResp = HttpClient.netCall(context, request);
            // Null keys are passed because this request was built with white-box keys, not caller
            // keys.
            response = ResponseHandler.handle(context, session, httpResp, api, request, null, null);
        } catch (JsonSyntaxException e) {
            OmkmsLog.error("NetApiHelper", "getKmsServerSystemTime: " + e);
            response = api.buildResponse(1001, null, null);
        }
        return (SystemTimeResponse) response;
    }

    public static SystemTimeResponse getKmsServerSystemTimeByCert(
            Context context, OmkmsSession session, String cert) throws AuthenticationException, NetIOException {
        // Only context and session are checked. A null app info or cert throws
        // NullPointerException further down.
        if (context == null || session == null) {
            OmkmsLog.error("NetApiHelper", "getKmsServerSystemTimeByCert: parameters invalid.");
            throw new IllegalArgumentException("getKmsServerSystemTimeByCert: Parameters invalid.");
        }

        TimeApi api = new TimeApi();
        BaseOmkmsResponse response = null;

        if (!DeviceUtils.isNetworkAvailable(context)) {
            response = api.buildResponse(1006, null, null);
            return (SystemTimeResponse) response;
        }
        String account = new String(session.getAppInfo().getDeviceId()) + "/" + new String(session.getAppInfo().getAppName());

        Omkms3.ReqGetKMSSystemTime p = Omkms3.ReqGetKMSSystemTime.newBuilder().setAccount(account).build();
        // A fresh 32-byte random key is made on each call. It serves as the payload encryption
        // key, the signing key and both response-handling keys.
        SecureRandom random = new SecureRandom();
        byte[] rand = new byte[32];
        random.nextBytes(rand);
        // The random key is handed to SecretUtils.process before it is encrypted with the
        // certificate or used for the payload.
        SecretUtils.process(rand);
        // Encrypt the random key with the certificate.
        String errorMsg = "getKmsServerSystemTimeByCert: Native ECIES encrypt by cert fail.";

        // The random key is ECIES-encrypted with the certificate bytes. A null or empty result
        // returns 1007 and no request is sent.
        byte[] encNek = EciesUtil.osecEciesEncryptWithCert(cert.getBytes(), rand);
        if (encNek == null || encNek.length == 0) {
            OmkmsLog.error("NetApiHelper",errorMsg);
            response = api.buildResponse(1007, null, null);
            return (SystemTimeResponse) response;
        }

        Omkms3.CMSEncryptedData encryptData = CipherUtil.getInstance(session.getAppInfo()).commProtoCmsEncrypt(ProtoJsonUtil.toJson(p, Omkms3.ReqGetKMSSystemTime.class).getBytes(), rand);
        if (encryptData == null ) {
            OmkmsLog.error("NetApiHelper",
                    "getKmsServerSystemTimeByCert: CipherUtil.commProtoCmsEncrypt fail.");
            response = api.buildResponse(1007, null, null);
            return (SystemTimeResponse) response;
        }

        // The encrypted random key becomes the Base64 ticket in the OTK header. A refreshTime of 0
        // leaves the timestamp uncorrected.
        Omkms3.Header header = KmsNetApi.buildOtkHeader(session.getAppInfo(), 0,encNek);

        // The signature covers the header JSON then the encrypted-data JSON, keyed by the same
        // random key.
        Omkms3.CMSSignedData signedData = SignatureUtil.commProtoCmsSign(ByteUtils.concat(new byte[][]{
                ProtoJsonUtil.toJson(header, Omkms3.Header.class).getBytes(),
                ProtoJsonUtil.toJson(encryptData, Omkms3.CMSEncryptedData.class).getBytes()}), rand);

        if (signedData == null) {
            OmkmsLog.error("NetApiHelper",
                    "getKmsServerSystemTimeByCert:  SignatureUtil.commProtoCmsSign fail.");
            response = api.buildResponse(1007, null, null);
            return (SystemTimeResponse) response;
        }
        BaseOmkmsRequest request = api.buildRequest(
                header,
                encryptData,
                signedData,
                session.getAppInfo().getEnvConfig());
        Response httpResp = null;

        httpResp = HttpClient.netCall(context, request);

        // The random key is passed for both key arguments, matching its use for both encryption
        // and signing.
        response = ResponseHandler.handle(context, session, httpResp, api, request, rand, rand);
        // A non-zero code is only logged; the response is returned either way.
        if (response.getCode() != 0) {
            OmkmsLog.error("NetApiHelper", "getKmsServerSystemTimeByCert");
        }
        return (SystemTimeResponse) response;
    }

    public static ServiceTicketResponse fetchServiceTicketByCert(
            Context context,
            String ticket,
            OmkmsSession session,
            byte[] cekKey,
            byte[] cekIv
    ) throws AuthenticationException, NetIOException {
        ServiceTicketApi api = new ServiceTicketApi();
        BaseOmkmsResponse response = null;
        // With no network, the 1006 response is returned before any key or header work.
        if (!DeviceUtils.isNetworkAvailable(context)) {

            response = api.buildResponse(1006, null, null);
            return (ServiceTicketResponse) response;
        }


        Omkms3.Header header = KmsNetApi.buildSessionHeader(context, session, ticket);
        // Unlike fetchServiceTicket, this payload carries no key statistics, only the app name and
        // device id.
        Omkms3.ReqGetServiceTicket p = Omkms3.ReqGetServiceTicket.newBuilder()
                .setAppName(new String(session.getAppInfo().getAppName()))
                .setDeviceId(new String(session.getAppInfo().getDeviceId())).build();


        String pbPayLoad = ProtoJsonUtil.toJson(
                p, Omkms3.ReqGetServiceTicket.class);
        // The payload is encrypted with cekKey; a null result returns 1007.
        Omkms3.CMSEncryptedData cmsEncryptData = CipherUtil.getInstance(
                session.getAppInfo()).commProtoCmsEncrypt(
                pbPayLoad.getBytes(), cekKey);
        if (cmsEncryptData == null) {
            OmkmsLog.error("NetApiHelper","getServiceTicketByCert: cmsEncryptData ==null!");
            response = api.buildResponse(1007, null, null);
            return (ServiceTicketResponse) response;
        }

        // The signature is keyed by cekIv over the header JSON followed by the encrypted-data
        // JSON.
        Omkms3.CMSSignedData d = SignatureUtil.commProtoCmsSign(
                ByteUtils.concat(new byte[][]{
                        ProtoJsonUtil.toJson(header, Omkms3.Header.class).getBytes(),
                        ProtoJsonUtil.toJson(cmsEncryptData, Omkms3.CMSEncryptedData.class).getBytes()}), cekIv);
        if (d == null) {
            OmkmsLog.error("NetApiHelper","getServiceTicketByCert: cmsSignedData ==null!");
            response = api.buildResponse(1007, null, null);
            return (ServiceTicketResponse) response;
        }

        BaseOmkmsRequest request = api.buildRequest(
                header,
                cmsEncryptData,
                d, session.getAppInfo().getEnvConfig());
        Response httpResp = HttpClient.netCall(context, request);
        // A null HTTP response is turned into code 1008 here, before ResponseHandler sees it.
        if(httpResp == null){
            OmkmsLog.error("NetApiHelper","getServiceTicketByCert: response ==null!");
            response = api.buildResponse(1008, null, null);
            return (ServiceTicketResponse) response;
        }

        response = ResponseHandler.handle(context, session, httpResp, api, request, cekKey, cekIv);
        // Both branches return the same response; only a non-zero code is logged.
        if (response.getCode() == 0) {
            return (ServiceTicketResponse) response;
        }
        OmkmsLog.error("NetApiHelper","getServiceTicketByCert: code" + response.getCode());
        return (ServiceTicketResponse) response;
    }

    public static TicketResponse getKmsTicket(
            Context context, OmkmsSession session
    )throws AuthenticationException, NetIOException {
        // A null context, session or app info throws IllegalArgumentException before the network
        // check.
        if(context == null || session == null || session.getAppInfo() == null){
            throw new IllegalArgumentException("getKmsTicket: Parameters invalid.");
        }
        TicketApi api = new TicketApi();
        BaseOmkmsResponse response = null;
        if (!DeviceUtils.isNetworkAvailable(context)) {

            response = api.buildResponse(1006, null, null);
            return (TicketResponse) response;
        }
        String account = new String(session.getAppInfo().getDeviceId()) + "/" + new String(session.getAppInfo().getAppName());

        // This white-box header gets the TimeSync offset, whereas getKmsServerSystemTime passes 0.
        Omkms3.Header header = KmsNetApi.buildWbKeyHeader(session, TimeSync.getInstance().getTimeOffset(context));

        Omkms3.ReqGetKMSTicket p = Omkms3.ReqGetKMSTicket.newBuilder().setAccount(account).build();
        // Encryption and signing failures in this method return code 1005, not the 1007 used by
        // the server-time and service-ticket methods.
        Omkms3.CMSEncryptedData encryptData = CipherUtil.getInstance(session.getAppInfo()).commProtoCmsWbEncrypt(context, ProtoJsonUtil.toJson(p, Omkms3.ReqGetKMSTicket.class).getBytes(), session);
        if (encryptData == null ) {
            OmkmsLog.error("NetApiHelper","getKmsTicket: CipherUtil.commProtoCmsWbEncrypt fail,should not take place always.");
            response = api.buildResponse(1005, null, null);
            return (TicketResponse) response;
        }

        // The header JSON followed by the encrypted-data JSON is signed with the session's
        // white-box signing context.
        Omkms3.CMSSignedData cmsSignedData = SignatureUtil.commProtoCmsWbSign(session,
                ByteUtils.concat(new byte[][]{
                        ProtoJsonUtil.toJson(header, Omkms3.Header.class).getBytes(),
                        ProtoJsonUtil.toJson(encryptData, Omkms3.CMSEncryptedData.class).getBytes()}));
        if (cmsSignedData == null) {
            OmkmsLog.error("NetApiHelper","getKmsTicket: SignatureUtil.commProtoCmsWbSign fail,should not take place always.");
            response = api.buildResponse(1005, null, null);
            return (TicketResponse) response;
        }
        BaseOmkmsRequest request = api.buildRequest(
                header,
                encryptData,
                cmsSignedData,
                session.getAppInfo().getEnvConfig());
        Response httpResp = HttpClient.netCall(context, request);
        // Null keys are passed because white-box keys were used to build the request.
        response = ResponseHandler.handle(context, session, httpResp, api, request, null, null);
        response.getCode();
        return (TicketResponse) response;
    }

    /**
     * No arguments are null-checked here. A null session or cert throws NullPointerException when
     * it is first dereferenced.
     */
    public static TicketResponse getKmsTicketByCert(
            Context context, OmkmsSession session, String cert)throws AuthenticationException, NetIOException {
        TicketApi api = new TicketApi();
        BaseOmkmsResponse response = null;
        if (!DeviceUtils.isNetworkAvailable(context)) {
            response = api.buildResponse(1006, null, null);
            return (TicketResponse) response;
        }
        String account = new String(session.getAppInfo().getDeviceId()) +
                "/" + new String(session.getAppInfo().getAppName());

        // The TimeSync offset is read up front and later applied to the OTK header's timestamp.
        long refTime = TimeSync.getInstance().getTimeOffset(context);


        Omkms3.ReqGetKMSTicket p = Omkms3.ReqGetKMSTicket.newBuilder().setAccount(account).build();
        // A fresh 32-byte random key is made for this call and used for payload encryption,
        // signing and both response-handling keys.
        SecureRandom random = new SecureRandom();
        byte[] rand = new byte[32];
        random.nextBytes(rand);
        Omkms3.CMSEncryptedData encryptData = CipherUtil.getInstance(session.getAppInfo()).commProtoCmsEncrypt(
                ProtoJsonUtil.toJson(p, Omkms3.ReqGetKMSTicket.class).getBytes(),
                rand);

        // An empty certificate is rejected only after the payload has been encrypted. Both this
        // case and an encryption failure return 1005.
        if (encryptData == null || cert.length() == 0) {
            OmkmsLog.error("NetApiHelper","getKmsTicketByCert: CipherUtil.commProtoCmsEncrypt fail,should not take place always.");
            response = api.buildResponse(1005, null, null);
            return (TicketResponse) response;
        }

        String errorMsg = "getKmsTicketByCert: CryptoUtil.osecEciesEncryptWithCert fail,should not take place always.";


        // The random key is ECIES-encrypted with the certificate. A null or empty result returns
        // 1005.
        byte[] encNek = EciesUtil.osecEciesEncryptWithCert(cert.getBytes(), rand);
        if (encNek == null || encNek.length == 0) {
            OmkmsLog.error("NetApiHelper",errorMsg);
            response = api.buildResponse(1005, null, null);
            return (TicketResponse) response;
        }

        // The header is built only once the encrypted key exists, because that key becomes its
        // Base64 ticket.
        Omkms3.Header header = KmsNetApi.buildOtkHeader(session.getAppInfo(), refTime,encNek);


        // The signature is keyed by the random key over the header JSON followed by the
        // encrypted-data JSON.
        Omkms3.CMSSignedData signedData = SignatureUtil.commProtoCmsSign(
                ByteUtils.concat(new byte[][]{
                        ProtoJsonUtil.toJson(header, Omkms3.Header.class).getBytes(),
                        ProtoJsonUtil.toJson(encryptData, Omkms3.CMSEncryptedData.class).getBytes()}),
                rand);

        if (signedData == null ) {
            OmkmsLog.error("NetApiHelper","getKmsTicketByCert: SignatureUtil.commProtoCmsSign fail,should not take place always.");
            response = api.buildResponse(1005, null, null);
            return (TicketResponse) response;
        }
        BaseOmkmsRequest request = api.buildRequest(
                header,
                encryptData,
                signedData, session.getAppInfo().getEnvConfig());
        Response httpResp = HttpClient.netCall(context, request);
        // The random key is passed for both key arguments, matching its use in building the
        // request.
        response = ResponseHandler.handle(context,
                session,
                httpResp,
                api,
                request,
                rand,
                rand);
        // The code is logged at info level whatever its value, and the response is returned
        // unchanged.
        OmkmsLog.info("NetApiHelper","getKmsTicket: code:" + response.getCode());
        return (TicketResponse) response;
    }
}
