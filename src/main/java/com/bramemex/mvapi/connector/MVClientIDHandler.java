/*
 * Performs the client-ID exchange on a caller's socket. getClientIdRequest writes a fixed opening
 * sequence, then polls the input stream and adds the decoded text to the caller's StringBuilder
 * until that text contains the expected request sequence or a separate timer thread reports
 * expiry. sendClientIdResponse answers in one of three ways: an empty frame through
 * sendClientIdResponseClear, a call to the native MVIPHelper, or the client ID bytes written
 * between a head and a tail that depends on SSL. Both entry points are static and keep no state
 * between calls beyond the socket passed in.
 */
package com.bramemex.mvapi.connector;

import com.bramemex.mvapi.MVConstants;
import com.bramemex.mvapi.utility.MVString;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class MVClientIDHandler {
    /**
     * Milliseconds given to Thread.sleep between polls when no data or no match has arrived yet.
     */
    private static final int m_sleepTime = 200;

    public MVClientIDHandler() {
    }

    public static boolean getClientIdRequest(Socket s, StringBuilder mvipReq, boolean debug) throws IOException {
        return getClientIdRequest(s, mvipReq, debug, MVIPConstants.m_internalNegotiationTimeout);
    }

    /**
     * Returns true as soon as the accumulated text contains the request, and false once the timer
     * expires. mvipReq is appended to and never cleared, so it keeps every byte read, including
     * any that came in the same read after the match. Text already in a reused builder also counts
     * toward the contains test.
     */
    public static boolean getClientIdRequest(Socket s, StringBuilder mvipReq, boolean debug, int timeout) throws IOException {
        boolean result = false;
        String clientIdRequest = "";
        byte m_mvipServerRequestClientIDBuffer[] = new byte[1024];
        // Decoded with the same MVString.ENCODING as the incoming bytes, so the contains test
        // compares text decoded the same way.
        clientIdRequest = new String(MVIPConstants.m_clientIdRequest, MVString.ENCODING);
        OutputStream m_os = s.getOutputStream();
        InputStream m_is = s.getInputStream();
        m_os.write(MVIPConstants.m_telnetSendBuffer);
        m_os.flush();
        MVIPTimer timer = new MVIPTimer(timeout);
        Thread thrd = new Thread(timer);
        thrd.start();
        int available = 0;
        do {
            if (m_is.available() > 0) {
                do {
                    available = m_is.available();
                    // The read is capped at the 1024-byte buffer. For example, with 3000 bytes
                    // available the first pass reads 1024, and the inner loop keeps reading while
                    // more remain and no match has been found.
                    int bytes_read = m_is.read(m_mvipServerRequestClientIDBuffer, 0, available > m_mvipServerRequestClientIDBuffer.length ? m_mvipServerRequestClientIDBuffer.length : available);
                    if (bytes_read > 0) {
                        mvipReq.append(new String(m_mvipServerRequestClientIDBuffer, 0, bytes_read, MVString.ENCODING));
                        if (mvipReq.toString().contains(clientIdRequest)) {
                            result = true;
                        }
                    }
                } while (!result && m_is.available() > 0);
                // Leaves before the sleep, so a match returns without the 200 ms delay. Because
                // this is a do-while, the stream is checked at least once even if the timer
                // expires at once.
                if (result) {
                    break;
                }
            }
            // An interrupt is swallowed, and the loop carries on until the timer reports expiry.
            try {
                Thread.sleep(m_sleepTime);
            } catch (InterruptedException e) {
            }
        } while (!timer.hasExpired());
        if (debug)
            System.out.println((new StringBuilder("MVIPHelper get ClientId request, received? ")).append(result).append(" timer expired? ").append(timer.hasExpired()).append("\n").append("response: ").append(mvipReq).toString());
        return result;
    }

    /**
     *
     * @param s socket to send the response on
     * @param clientID client id bytes, may be null or empty
     * @param isSSL whether the connection uses SSL
     * @param licenseType license type of the connection
     * @param isDebug whether to print debug information
     * @throws IOException
     */
    public static int sendClientIdResponse(Socket s, byte[] clientID, boolean isSSL, MVConstants.LicenseType licenseType, boolean isDebug) throws IOException {
        int sendRC = 0;
        // A null or empty client ID sends a head and tail with nothing between them, and the
        // method returns that call's 0.
        if ((clientID == null) || (clientID.length <= 0)) {
            sendRC = sendClientIdResponseClear(s, isSSL);
            if (isDebug)
                System.out.println((new StringBuilder("MVIPHelper send client Id response clear result: ")).append(sendRC).toString());
        } else if (!isSSL && licenseType != MVConstants.LicenseType.CONNECTPOOL) {
            sendRC = MVIPHelper.SendTelnetClientId(s, MVIPConstants.ch_TelOpt_NewEnviron, null, false);
            
            if (isDebug)
                System.out.println((new StringBuilder("MVIPHelper.sendClientIdResponse result: ")).append(sendRC).toString());
        } else {
            // SSL or CONNECTPOOL connections write the frame directly and flush once after all
            // three writes; sendRC stays 0.
            OutputStream outStrm = s.getOutputStream();
            outStrm.write(MVIPConstants.m_clientIdResponseHead, 0, MVIPConstants.m_clientIdResponseHead.length);
            outStrm.write(clientID, 0, clientID.length);
            if (isSSL)
                outStrm.write(MVIPConstants.m_clientIdResponseTail_SSL, 0, MVIPConstants.m_clientIdResponseTail_SSL.length);
            else
                outStrm.write(MVIPConstants.m_clientIdResponseTail_Telnet, 0, MVIPConstants.m_clientIdResponseTail_Telnet.length);
            outStrm.flush();
        }
        return sendRC;
    }

    /**
     * Always returns 0, and any IOException from the writes or the flush reaches the caller.
     */
    public static int sendClientIdResponseClear(Socket s, boolean isSSL) throws IOException {
        OutputStream outStrm = s.getOutputStream();
        outStrm.write(MVIPConstants.m_clientIdResponseHead, 0, MVIPConstants.m_clientIdResponseHead.length);
        if (isSSL)
            outStrm.write(MVIPConstants.m_clientIdResponseTail_SSL, 0, MVIPConstants.m_clientIdResponseTail_SSL.length);
        else
            outStrm.write(MVIPConstants.m_clientIdResponseTail_Telnet, 0, MVIPConstants.m_clientIdResponseTail_Telnet.length);
        outStrm.flush();
        return 0;
    }
}
