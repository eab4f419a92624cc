/*
 * Copies connection settings from an EpConnectionInfo onto the library's ServerInformation, which
 * EpNewRequester passes to its superclass. The repository address goes to the superclass
 * constructor, which must come first, and every other value is set through setters.
 */
package com.obmevia.rqm.adapter.fusion;

import com.ibm.rqm.adapter.library.data.ServerInformation;

/**
 * The class for gathering server connection information.
 */
public class EpServerInformation extends ServerInformation {

    /**
     * Constructor for EpServerInformation.
     *
     * @param conn A class with connection information.
     */
    EpServerInformation(EpConnectionInfo conn) {
        super(conn.getRepositoryAddress());
        this.setLogin(conn.getUserId());
        this.setPassword(conn.getPassword());
        this.setProjectAreaAlias(conn.getProjectAreaAlias());
        this.setUseNonPublicURI(conn.isUseNonPublicURI());
        this.setAuthenticationType(conn.getAuthenticationType());
        this.setKerberosConfigPath(conn.getKerberosConfigPath());
        this.setCertificatePath(conn.getCertificatePath());
        this.setCertificatePassword(conn.getCertificatePassword());
        this.setKeystoreAlias(conn.getKeystoreAlias());
        this.setRedirectError(conn.isRedirectError());

        // FQDN, IP address and mac address are only applied when a hostname is given
        if (conn.getHostName() != null) {
            this.setHostName(conn.getHostName());
            // Each of these three is checked on its own, so a null one is skipped while the others
            // still apply.
            if (conn.getFQDN() != null) {
                this.setFQDN(conn.getFQDN());
            }
            if (conn.getIpAddress() != null) {
                this.setIpAddress(conn.getIpAddress());
            }
            if (conn.getMacAddress() != null) {
                this.setMacAddress(conn.getMacAddress());
            }
        }
        // Proxy settings are copied unconditionally, nulls included, unlike the host details
        // above.
        this.setProxy(conn.getProxy());
        this.setProxyPort(conn.getProxyPort());
        this.setProxyUser(conn.getProxyUser());
        this.setProxyPassword(conn.getProxyPassword());
    }
}
