/*
 * Builds the process-wide TLS SSLSocketFactory. It trusts X.509 certificates read from an optional
 * CA file and from colon-separated CA directories, both resolved against a storage path. initSsl
 * turns the loaded certificates into trust managers, and getSocketFactory builds a factory from
 * them on first use and caches it. All state is static, and the public methods are synchronized on
 * the class. New trust managers reset the cached factory, so the next getSocketFactory call
 * rebuilds it.
 */
package com.draratro.csx.enclave.http;

import com.draratro.csx.enclave.common.CommonLog;
import com.draratro.csx.enclave.proguard.Keep;
import com.draratro.csx.enclave.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

@Keep
public class SSLManager {
    private static final String logTag = SSLManager.class.getSimpleName() + ".java";

    /**
     * Set by a successful initSsl. While it is true, further initSsl calls return at once and
     * their arguments are not read.
     */
    private static boolean initialized = false;

    private static SSLSocketFactory socketFactory = null;

    /**
     * Null means the platform's default trust is used when the SSLContext is initialized.
     */
    private static TrustManager[] trustManagers = null;

    private SSLManager() {

    }

    private static boolean loadCertificates(Collection<Certificate> certificates, String storagePath, String caFile,
            String caPath) {
        CertificateFactory factory;
        try {
            factory = CertificateFactory.getInstance("X.509");
        } catch (CertificateException e) {
            CommonLog.error(logTag, e.toString());
            return false;
        }
        // Normalizing here lets resolveFile simply concatenate: a storage path of /data/app
        // becomes /data/app/, so ca.pem resolves to /data/app/ca.pem.
        final String basePath = withTrailingSeparator(storagePath);
        if (!StringUtil.isEmpty(caFile)) {
            File file = resolveFile(basePath, caFile);
            // A CA file that cannot be resolved, opened or parsed aborts the whole load.
            if (!loadCertificateFile(factory, certificates, file)) {
                CommonLog.error(logTag, "createCertificates() invalid CA file");
                return false;
            }
        }
        if (!StringUtil.isEmpty(caPath)) {
            // Each colon-separated entry names a directory whose result is ignored, so a bad entry
            // only logs. For example, a:b scans a and then b.
            for (String item : caPath.split(":")) {
                File file = resolveFile(basePath, item);
                loadCertificatesFromDirectory(factory, certificates, file);
            }
        }
        return true;
    }

    private static boolean loadCertificatesFromDirectory(CertificateFactory factory,
                                                         Collection<Certificate> certificates, File directory) {
        if (directory == null) {
            return false;
        }
        File[] files = directory.listFiles();
        // listFiles returns null for a non-directory or on an I/O error.
        if (files == null) {
            CommonLog.error(logTag, "not directory: " + directory);
            return false;
        }
        // The scan is not recursive. Each entry is tried as a certificate file, and a subdirectory
        // fails to open and is skipped with an error log.
        for (File file : files) {
            loadCertificateFile(factory, certificates, file);
        }
        return true;
    }

    private static boolean loadCertificateFile(CertificateFactory factory,
                                               Collection<Certificate> certificates, File file) {
        if (file == null) {
            return false;
        }
        BufferedInputStream bis;
        try {
            bis = new BufferedInputStream(new FileInputStream(file));
        } catch (FileNotFoundException e) {
            CommonLog.error(logTag, e.toString());
            return false;
        }
        boolean ok = false;
        try {
            // generateCertificates reads every certificate in the stream, and addAll runs only
            // after it succeeds, so a file that fails parsing adds nothing.
            certificates.addAll(factory.generateCertificates(bis));
            ok = true;
        } catch (CertificateException e) {
            CommonLog.warn(logTag, e + ": file=" + file);
        } finally {
            try {
                bis.close();
            } catch (IOException e) {
                CommonLog.error(logTag, e.toString());
            }
        }
        return ok;
    }

    private static boolean createTrustManagers(Collection<Certificate> certificates) {
        // If custom trust managers were set, they go back to null (platform default) and the
        // cached factory is dropped, so the next factory is rebuilt with default trust.
        if (certificates.isEmpty()) {
            if (trustManagers != null) {
                trustManagers = null;
                socketFactory = null;
            }
            return true;
        }
        try {
            KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
            ks.load(null, null);
            for (Certificate certificate : certificates) {
                // The alias is the certificate's hash code, so the same certificate loaded twice
                // replaces its own entry.
                ks.setCertificateEntry(String.valueOf(certificate.hashCode()), certificate);
            }
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(ks);
            trustManagers = tmf.getTrustManagers();
            // The cached factory was built with the old trust managers, so it is cleared to force
            // a rebuild.
            socketFactory = null;
            return true;
        } catch (KeyStoreException e) {
            CommonLog.error(logTag, e.toString());
        } catch (NoSuchAlgorithmException e) {
            CommonLog.error(logTag, e.toString());
        } catch (CertificateException e) {
            CommonLog.error(logTag, e.toString());
        } catch (IOException e) {
            CommonLog.error(logTag, e.toString());
        }
        return false;
    }

    public static synchronized SSLSocketFactory getSocketFactory() {
        // Returns the cached factory. If a build fails, the field stays null and the next call
        // tries again.
        if (socketFactory != null) {
            return socketFactory;
        }
        CommonLog.verbose(logTag, "getSocketFactory() creating factory."
                                  + " trust managers=" + Arrays.toString(trustManagers));
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate, null trust managers fall back to the
            // platform default trust, and a null SecureRandom uses the default source.
            context.init(null, trustManagers, null);
            socketFactory = context.getSocketFactory();
        } catch (NoSuchAlgorithmException e) {
            CommonLog.error(logTag, e.toString());
        } catch (KeyManagementException e) {
            CommonLog.error(logTag, e.toString());
        }
        return socketFactory;
    }

    private static File resolveFile(String basePath, String filePath) {
        File ret = new File(filePath);
        if (ret.isAbsolute()) {
            return ret;
        }
        File base = new File(basePath);
        if (base.isAbsolute()) {
            return new File(basePath + filePath);
        }
        // Reached for a relative path when the storage path is empty or itself relative;
        // loadCertificateFile then returns false for the null.
        CommonLog.error(logTag, "failed to make absolute path: " + filePath);
        return null;
    }

    private static String withTrailingSeparator(String storagePath) {
        if (StringUtil.isEmpty(storagePath)) {
            return "";
        }
        String separator = File.separator;
        if (storagePath.endsWith(separator)) {
            return storagePath;
        }
        return storagePath + separator;
    }

    @Keep
    public static synchronized boolean initSsl(String storagePath, String caFile, String caPath) {
        if (initialized) {
            CommonLog.verbose(logTag, "initSsl() already initialized");
            return true;
        }
        Collection<Certificate> certificates = new ArrayList<Certificate>();
        if (!loadCertificates(certificates, storagePath, caFile, caPath)) {
            return false;
        }
        createTrustManagers(certificates);
        initialized = true;
        CommonLog.debug(logTag, "initSsl() OK. storage path=" + storagePath
                                + " certificates count=" + certificates.size() + " CA file=" + caFile + " CA path="
                                + caPath);
        return true;
    }

    @Keep
    public static synchronized void uninitSsl() {
        CommonLog.verbose(logTag, "uninitSsl()");
        // Only the flag is cleared; the trust managers and the cached factory stay in use until a
        // later initSsl replaces them.
        initialized = false;
    }

}
