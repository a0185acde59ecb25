package phone;

import android.app.ApplicationPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * The phone's part (Robolectric): the signing certificates of a package file, as Android reads
 * them for the installed app and for a package file it is asked about (GET_SIGNATURES). Robolectric
 * reads none (its StrictJarFile needs native code); here the package's JAR signature is checked
 * with the JDK's JarFile. The build signs the app's package with a debug key.
 */
@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class ShadowApkSignatures extends ShadowApplicationPackageManager {

	@Implementation
	@Override
	protected PackageInfo getPackageInfo(String packageName, int flags) throws NameNotFoundException {
		PackageInfo info = super.getPackageInfo(packageName, flags);
		if ((flags & PackageManager.GET_SIGNATURES) != 0 && info.applicationInfo != null) {
			info.signatures = signatures(info.applicationInfo.sourceDir);
		}
		return info;
	}

	@Implementation
	@Override
	protected PackageInfo getPackageArchiveInfo(String archiveFilePath, int flags) {
		PackageInfo info = super.getPackageArchiveInfo(archiveFilePath, flags & ~PackageManager.GET_SIGNATURES);
		if (info != null && (flags & PackageManager.GET_SIGNATURES) != 0) {
			info.signatures = signatures(archiveFilePath);
		}
		return info;
	}

	/** The certificates that sign every entry; null when unsigned, signed unevenly or broken. */
	private static Signature[] signatures(String path) {
		Set<Certificate> certificates = null;
		try (JarFile jar = new JarFile(path, true)) {
			for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements();) {
				JarEntry entry = entries.nextElement();
				if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
					continue;
				}
				try (InputStream in = jar.getInputStream(entry)) {
					in.transferTo(OutputStream.nullOutputStream()); // the JarFile checks what it reads
				}
				Certificate[] signers = entry.getCertificates();
				Set<Certificate> these = signers == null ? Collections.emptySet() : new HashSet<Certificate>(Arrays.asList(signers));
				if (certificates != null && !certificates.equals(these)) {
					return null;
				}
				certificates = these;
			}
			if (certificates == null || certificates.isEmpty()) {
				return null;
			}
			Signature[] signatures = new Signature[certificates.size()];
			int i = 0;
			for (Certificate certificate : certificates) {
				signatures[i++] = new Signature(certificate.getEncoded());
			}
			return signatures;
		} catch (IOException | SecurityException | CertificateEncodingException e) {
			return null;
		}
	}
}
