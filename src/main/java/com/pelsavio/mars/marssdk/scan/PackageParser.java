/*
 * Builds an SDK PackageInfo for an installed package. It reads the package through the
 * PackageManager of a context stored by setContext, which must be called first. For the APK at the
 * package's source path it fills in a signer public-key fingerprint string, a classes.dex digest,
 * the file size, the installer, and flags for v1 and v2 signing. Every APK reader first asks
 * canLoadWithZipFile whether java.util.zip.ZipFile can open the file, and uses ZipInputStream
 * streaming when it cannot. Static state is limited to the stored context and a PackageManager
 * cached on first use.
 */
package com.pelsavio.mars.marssdk.scan;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.cert.CertPath;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class PackageParser {
	private static final String TAG = "PackageParser";

	/**
	 * Set only by setContext; while it is null, getPackageInfo returns null without touching mPm.
	 */
	private static Context mContext = null;
	/**
	 * Fetched from mContext on the first successful getPackageInfo call and reused afterwards,
	 * even if setContext later stores a different context.
	 */
	private static PackageManager mPm;

	/**
	 * Lookup table of uppercase hex digits, indexed by a 4-bit value in toHexString.
	 */
	private static final byte[] HEX = "0123456789ABCDEF".getBytes();
	/**
	 * MANIFEST.MF section header for the dex entry; NAME marks the start of any section, so it is
	 * used to detect that the dex section has ended.
	 */
	private static final String DEX_NAME = "Name: classes.dex";
	private static final String NAME = "Name: ";
	/**
	 * Group 1 is the algorithm and group 2 the base64 value; for "SHA-256-Digest: abc=" the groups
	 * are "SHA-256" and "abc=".
	 */
	private static final Pattern DEX_DIG_PATTERN = Pattern
			.compile("(\\S*)-Digest: (\\S*)");

	/**
	 * Orders a certificate path by growing a chain from the first element, appending a cert whose
	 * subject is the last cert's issuer or prepending one whose issuer is the first cert's
	 * subject. Certs that never link are dropped. With input [B, A, C], where A issued B and B
	 * issued C, it builds [B], then [B, A], then [C, B, A], leaf first. The result comes back only
	 * if every cert verifies against the next one's key; otherwise, or on any exception, it
	 * returns null. A null list or one of size 0 or 1 is returned unchanged.
	 */
	private static List<Certificate> SortCertChain(List<Certificate> certificates) {
		try {
			if (certificates != null && certificates.size() > 1) {
				List<Certificate> certList = new ArrayList<Certificate>(certificates);
				List<Certificate> sortedCertList = new ArrayList<Certificate>();

				sortedCertList.add(certList.get(0));
				certList.remove(0);
				do {
					X509Certificate firstCert = (X509Certificate) sortedCertList.get(0);
					X509Certificate lastCert = (X509Certificate) sortedCertList.get(sortedCertList.size() - 1);

					// the length of certlist
					int certListSize = certList.size();

					// The loop breaks after a single removal, so indexes stay valid and
					// firstCert/lastCert are re-read for the next pass.
					for (int i = 0; i < certList.size(); ++i) {
						X509Certificate cert = (X509Certificate) certList.get(i);

						// if lastcert issuer == cert subject , add this cert to the end of sortedCertList
						if (lastCert.getIssuerDN().equals(cert.getSubjectDN())) {
							sortedCertList.add(cert);
							certList.remove(i);

							break;
						} else if (cert.getIssuerDN().equals(firstCert.getSubjectDN())) {
							// if cert issuer == firstcert subject , add this cert to the front of sortedCertList
							sortedCertList.add(0, cert);
							certList.remove(i);

							break;
						}
					}

					// If there is no cert in certList that together with first or last cert in sortedcertList
					// The size of certlist will not change, otherwise will be sub 1
					if (certListSize == certList.size()) {
						break;
					}
				} while (true);

				// verify the sorted cert chain
				for (int i = 0; i < sortedCertList.size() - 1; ++i) {
					if (!verifyCert(sortedCertList.get(i), sortedCertList.get(i + 1))) {
						return null;
					}
				}
				return sortedCertList;
			}
			return certificates;
		} catch (Exception e) {
			Log.e(TAG, "Exception:", e);
			return null;
		}
	}

	/**
	 * Reports whether ZipFile can open the archive; any failure, not just a malformed file, yields
	 * false and sends callers to the ZipInputStream path.
	 */
	private static Boolean canLoadWithZipFile(File pkgfile) {
		ZipFile pkFile = null;
		try {
			pkFile = new ZipFile(pkgfile);
			pkFile.close();
			return true;
		} catch (Exception e) {
			Log.e(TAG, "Exception:", e);
			Log.e(TAG, "May be not a real apk file:" + pkgfile);
			return false;
		} finally {
			if (pkFile != null) {
				try {
					pkFile.close();
				} catch (IOException e) {
					Log.e(TAG, "Exception:", e);
				}
			}
		}
	}

	/**
	 * Parses each Signature's bytes as an X.509 certificate in order. Because the array is
	 * assigned only after the loop, one parse failure returns null rather than a partly filled
	 * array; null or empty input also returns null.
	 */
	private static Certificate[] getCertFromSig(Signature[] sigs) {
		Certificate[] certList = null;
		if (null == sigs || sigs.length == 0) {
			return certList;
		}
		try {
			// generate certfactory
			CertificateFactory certfactory = CertificateFactory
					.getInstance("X.509");

			Certificate[] certs = new Certificate[sigs.length];
			int i = 0;
			for (Signature item : sigs) {
				byte[] rawcert = item.toByteArray();
				ByteArrayInputStream bais = new ByteArrayInputStream(rawcert);
				Certificate cert = certfactory.generateCertificate(bais);
				certs[i++] = cert;
			}
			certList = certs;
		} catch (Exception e) {
			Log.e(TAG, "exception:", e);
		}

		return certList;
	}

	/**
	 * Works in two phases. Phase one reads META-INF/MANIFEST.MF, finds the "Name: classes.dex"
	 * section and takes the first digest line, base64-decoding it to hex. Phase two hashes
	 * classes.dex itself with SHA1 when phase one found nothing or an algorithm other than SHA1 or
	 * SHA-256. If phase two finds no classes.dex entry, whatever phase one produced is returned,
	 * possibly an empty string. An exception while hashing returns null.
	 */
	private static String getDexDig(File pkgfile) {
		String dexDig = "";
		String dexDigType = "";
		ZipFile pkFile = null;
		ZipInputStream zis = null;

		Boolean canLoadApk;
		canLoadApk = canLoadWithZipFile(pkgfile);

		if (pkgfile == null) {
			return null;
		}

		if (false == canLoadApk) {
			LineNumberReader reader = null;
			try {
				zis = new ZipInputStream(new FileInputStream(pkgfile));
				ZipEntry ze;
				while ((ze = zis.getNextEntry()) != null) {
					if (ze.getName().equals("META-INF/MANIFEST.MF")) {
						reader = new LineNumberReader(new InputStreamReader(
								zis));
						break;
					}
				}

				if (null != reader) {
					String line;
					bin_label:

					while ((line = reader.readLine()) != null) {
						if (line.startsWith(DEX_NAME)) {
							while ((line = reader.readLine()) != null) {
								if (line.startsWith(NAME)) {
									// The labelled break leaves both loops once the next section
									// begins without a digest having been found.
									break bin_label;
								}

								Matcher m = DEX_DIG_PATTERN.matcher(line);
								if (m != null && m.find()) {
									dexDigType = m.group(1);
									String signature = m.group(2);
									if (null != dexDigType
											&& !dexDigType
													.equalsIgnoreCase("SHA1")
											&& !dexDigType
													.equalsIgnoreCase("MD5")) {
										// Longer digests such as SHA-256 can wrap onto a
										// continuation line in the manifest; a next line without
										// "Digest" is treated as the rest of the base64 value, and
										// trim strips its leading space.
										line = reader.readLine();
										if (null != line
												&& !(line.contains("Digest"))) {
											signature += line.trim();
										}
									}

									byte[] sigBytes = Base64.decode(signature,
											Base64.DEFAULT);
									// An empty decode keeps scanning later lines of the same
									// section.
									if (sigBytes.length > 0) {
										dexDig = toHexString(sigBytes);
										break bin_label;
									}
								}
							}
						}
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "Exception:", e);
			} finally {
				if (null != reader) {
					try {
						reader.close();
					} catch (IOException e) {
						Log.e(TAG, "Exception:", e);
					}
				}

				if (null != zis) {
					try {
						zis.close();
					} catch (IOException e) {
						Log.e(TAG, "Exception:", e);
					}
				}
			}
		} else {
			LineNumberReader reader = null;
			try {
				pkFile = new ZipFile(pkgfile);
				// Without a manifest the type stays empty, which forces phase two to hash
				// classes.dex.
				ZipEntry ze = pkFile.getEntry("META-INF/MANIFEST.MF");
				if (ze == null) {
					// not a standard apk file
					dexDigType = "";
				} else {
					InputStream is = pkFile.getInputStream(ze);
					reader = new LineNumberReader(new InputStreamReader(is));
					String line;
					while ((line = reader.readLine()) != null) {
						if (line.startsWith(DEX_NAME)) {
							while ((line = reader.readLine()) != null) {
								if (line.startsWith(NAME)) {
									break;
								}
								Matcher m = DEX_DIG_PATTERN.matcher(line);
								if (m != null && m.find()) {
									dexDigType = m.group(1);
									String signature = m.group(2);

									if (null != dexDigType
											&& !dexDigType
													.equalsIgnoreCase("SHA1")
											&& !dexDigType
													.equalsIgnoreCase("MD5")) {
										line = reader.readLine();
										if (null != line
												&& !(line.contains("Digest"))) {
											signature += line.trim();
										}
									}

									byte[] sigBytes = Base64.decode(signature,
											Base64.DEFAULT);
									if (sigBytes.length > 0) {
										dexDig = toHexString(sigBytes);
										break;
									}
								}
							}
							// Only the first dex section is examined, whether or not a digest was
							// found in it.
							break;
						}
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "Exception:", e);
			} finally {
				if (null != reader) {
					try {
						reader.close();
					} catch (IOException e) {
						Log.e(TAG, "Exception:", e);
					}
				}

				if (null != zis) {
					try {
						zis.close();
					} catch (IOException e) {
						Log.e(TAG, "Exception:", e);
					}
				}
			}
		}

		// Only SHA1 and SHA-256 manifest digests are taken as they are, otherwise hash classes.dex
		if (0 == dexDig.length() || 0 == dexDigType.length()
				|| !(dexDigType.equalsIgnoreCase("SHA1") || dexDigType.equalsIgnoreCase("SHA-256"))) {
			// Phase one already closed the stream in its finally block, so the field is cleared
			// before a fresh stream may be opened.
			zis = null;

			InputStream is = null;
			try {
				if (!canLoadApk) {
					zis = new ZipInputStream(new FileInputStream(pkgfile));
					ZipEntry ze;
					while ((ze = zis.getNextEntry()) != null) {
						if (ze.getName().equals("classes.dex")) {
							is = zis;
							break;
						}
					}
				} else if (pkFile != null) {
					ZipEntry ze = pkFile.getEntry("classes.dex");
					if (ze != null) {
						is = pkFile.getInputStream(ze);
					}
				}

				if (null != is) {
					MessageDigest md = MessageDigest.getInstance("SHA1");
					byte[] buffer = new byte[2048];
					int len = 0;
					while ((len = is.read(buffer)) > 0)
						md.update(buffer, 0, len);

					byte[] array = md.digest();
					if (array.length > 0)
						dexDig = toHexString(array);
				}
			} catch (Exception e) {
				Log.e(TAG, "Exception:", e);
				Log.e(TAG, "not a real apk file:" + pkgfile);
				// On a failure part-way through hashing, null is returned rather than a digest of
				// partial data.
				dexDig = null;
			}
		}

		// Closes the resources left open across both phases, whichever path was taken.
		try {
			if (pkFile != null) {
				pkFile.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception:", e);
		}

		try {
			if (zis != null) {
				zis.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception:", e);
		}

		return dexDig;
	}

	/**
	 * Returns null when no context is set, when the package is not installed, or when any step
	 * throws before the object exists. If a later step throws, the partly filled object is still
	 * returned with only the fields set so far.
	 */
	public static PackageInfo getPackageInfo(String pkgName) {
		PackageInfo tpkgInfo = null;
		try {

			if (null == mContext) {
				return tpkgInfo;
			}

			if (null == mPm) {
				mPm = mContext.getPackageManager();
			}

			// GET_SIGNATURES is needed so that pkgInfo.signatures is available for the public-key
			// fingerprint.
			android.content.pm.PackageInfo pkgInfo = mPm.getPackageInfo(
					pkgName, PackageManager.GET_SIGNATURES);

			tpkgInfo = new PackageInfo();
			tpkgInfo.setPkgName(pkgInfo.packageName);
			tpkgInfo.setAppLabel(pkgInfo.applicationInfo.loadLabel(mPm)
					.toString());
			tpkgInfo.setVersionCode(pkgInfo.versionCode);
			File pkgfile = new File(pkgInfo.applicationInfo.sourceDir);
			tpkgInfo.setPubkeySha1(getPubkeySha1FromFile(pkgfile,
					pkgInfo.signatures));
			tpkgInfo.setDexSha1(getDexDig(pkgfile));
			// The long file length is narrowed to int, so sizes of 2^31 bytes or more wrap.
			tpkgInfo.setSize((int) pkgfile.length());
			tpkgInfo.setPkgInstaller(mPm.getInstallerPackageName(pkgInfo.packageName));
			tpkgInfo.setV2Sign(ApkSignatureSchemeV2.hasSignature(pkgInfo.applicationInfo.sourceDir));
			tpkgInfo.setV1Sign(hasV1Sign(pkgfile));
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "exception:", e);
		} catch (Exception e) {
			Log.e(TAG, "Runtime issue:", e);
		}

		return tpkgInfo;
	}

	/**
	 * Returns null when the signatures are missing or cannot be parsed, otherwise the grouped
	 * fingerprint string from getPubkeyString.
	 */
	private static String getPubkeySha1(Signature[] sigs) {
		Certificate[] certificates = getCertFromSig(sigs);
		if (null != certificates && certificates.length != 0) {
			return getPubkeyString(certificates);
		}

		return null;
	}

	/**
	 * Starts from the fingerprint derived from the PackageManager signatures. A result containing
	 * "," already holds chain groups and is returned as is. Otherwise it rebuilds the string from
	 * the PKCS7 signature blocks in META-INF. The number of ".RSA", ".DSA" and ".EC" entries must
	 * equal the number of ";"-separated groups. Each block's leaf certificate must match a
	 * distinct signature certificate. The rebuilt string is used only when every signature
	 * certificate was matched; any mismatch or exception falls back to the original string.
	 */
	private static String getPubkeySha1FromFile(File pkgfile, Signature[] sigs) {

		Boolean isZipFile;
		String pubKey = getPubkeySha1(sigs);

		isZipFile = canLoadWithZipFile(pkgfile);

		ZipInputStream zis = null;
		ZipFile pkFile = null;
		try {
			if (pubKey.contains(",") || pubKey.length() == 0) {
				return pubKey;
			}

			// Load Certificates of signtures
			CertificateFactory certfactory = CertificateFactory
					.getInstance("X.509");

			List<Certificate> certList = new ArrayList<Certificate>();
			for (Signature item : sigs) {
				byte[] rawcert = item.toByteArray();
				ByteArrayInputStream bais = new ByteArrayInputStream(rawcert);
				Certificate cert = certfactory.generateCertificate(bais);
				certList.add(cert);
			}

			// get signers
			String[] signers = pubKey.split(";");

			List<CertPath> certPaths = new ArrayList<CertPath>();
			ZipEntry ze;
			List<ZipEntry> rsas = new ArrayList<ZipEntry>();
			if (isZipFile == true) {
				pkFile = new ZipFile(pkgfile);
				Enumeration<? extends ZipEntry> apkentries = pkFile.entries();
				while (apkentries.hasMoreElements()) {
					ze = apkentries.nextElement();
					String name = ze.getName();
					if ((name.endsWith(".RSA") || name.endsWith(".DSA") || name
							.endsWith(".EC")) && name.startsWith("META-INF/")) {
						rsas.add(ze);
					}
				}
			} else {
				zis = new ZipInputStream(new FileInputStream(pkgfile));
				while ((ze = zis.getNextEntry()) != null) {
					String name = ze.getName();
					if ((name.endsWith(".RSA") || name.endsWith(".DSA") || name
							.endsWith(".EC")) && name.startsWith("META-INF/")) {
						rsas.add(ze);
					}
				}
				// A ZipInputStream cannot rewind, so the stream is closed after counting and a new
				// one is opened for the second pass below.
				zis.close();
			}

			String rec = "";
			if (signers.length != rsas.size()) {
				return pubKey;
			}
			if (isZipFile == true) {
				for (ZipEntry cf : rsas) {
					BufferedInputStream inStream;
					inStream = new BufferedInputStream(pkFile.getInputStream(cf));
					certPaths.add(certfactory.generateCertPath(inStream, "PKCS7"));
				}
			} else {
				if (zis != null) {
					zis.close();
				}
				zis = new ZipInputStream(new FileInputStream(pkgfile));
				while ((ze = zis.getNextEntry()) != null) {
					String name = ze.getName();
					if ((name.endsWith(".RSA") || name.endsWith(".DSA") || name
							.endsWith(".EC")) && name.startsWith("META-INF/")) {
						// ZipInputStream signals end of stream at the end of the current entry, so
						// only this block's bytes are parsed.
						certPaths.add(certfactory.generateCertPath(new BufferedInputStream(zis), "PKCS7"));
					}
				}
			}

			for (CertPath cp : certPaths) {
				List<Certificate> certs = SortCertChain((List<Certificate>) cp.getCertificates());
				if (certs == null || certs.size() == 0) {
					// Later blocks are skipped; the rebuilt string is then accepted only if all
					// signature certs were already matched.
					break;
				}

				boolean correct = false;
				for (int i = 0; i < certList.size(); ++i) {
					if (certList.get(i).equals(certs.get(0))) {
						// Removing the matched cert stops two blocks from claiming the same
						// signature certificate and lets an empty list signal that all were
						// matched.
						certList.remove(i);
						correct = true;
						break;
					}
				}

				if (!correct) return pubKey;

				Certificate[] certarray = new Certificate[certs.size()];
				certarray = certs.toArray(certarray);

				if (rec.length() == 0) {
					rec = getPubkeyString(certarray);
				} else {
					rec += ";" + getPubkeyString(certarray);
				}
			}

			if (certList.size() == 0) {
				return rec;
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception:", e);
		} finally {
			if (pkFile != null) {
				try {
					pkFile.close();
				} catch (IOException e) {
					Log.e(TAG, "Exception:", e);
				}
			}
			if (zis != null) {
				try {
					zis.close();
				} catch (IOException e) {
					Log.e(TAG, "Exception:", e);
				}
			}
		}
		return pubKey;
	}

	/**
	 * Joins the uppercase SHA1 hex of each encoded key with ","; an empty list gives an empty
	 * string.
	 */
	private static String getPubkeySha1List(List<byte[]> certs) {
		StringBuilder sb = null;
		try {
			sb = new StringBuilder();
			for (int i = 0; i < certs.size(); i++) {
				sb.append(getSha1(certs.get(i)));
				if (i != certs.size() - 1) {
					sb.append(",");
				}
			}

		} catch (Exception e) {
			Log.e(TAG, "Retrieve public key sha1 list failed", e);
		}
		return sb != null ? sb.toString() : null;
	}


	/**
	 * A single cert gives the SHA1 of its public key. For several certs it walks adjacent pairs,
	 * and while cert i verifies under cert i+1's key, i+1's key joins the current group; a failed
	 * check closes the group and starts a new one. For [leaf, inter, other], with inter signing
	 * leaf, the groups are "h(leaf),h(inter)" and "h(other)". Duplicate groups are dropped, the
	 * groups are sorted by their first hash, and they are joined with ";".
	 */
	private static String getPubkeyString(Certificate[] certs) {
		StringBuilder sb = null;

		try {
			sb = new StringBuilder();

			if (certs == null || certs.length == 0) {
				return null;
			}

			if (certs.length == 1) {
				return getSha1(certs[0].getPublicKey().getEncoded());
			}

			// Build cert chain
			List<byte[]> certChainBytes = new ArrayList<byte[]>();
			List<String> sha1List = new ArrayList<String>();
			certChainBytes.add(certs[0].getPublicKey().getEncoded());
			// Get cert chain list
			for (int i = 0; i < certs.length - 1; i++) {
				if (verifyCert(certs[i], certs[i + 1])) {
					// A repeated self-signed cert verifies against itself; skipping the identical
					// one keeps the same hash from appearing twice in a group.
					if (!(certs[i].equals(certs[i + 1]))) {
						certChainBytes.add(certs[i + 1].getPublicKey().getEncoded());
					}
				} else {
					String sha1set = getPubkeySha1List(certChainBytes);
					if (!sha1List.contains(sha1set)) {
						sha1List.add(sha1set);
					}

					certChainBytes.clear();
					certChainBytes.add(certs[i + 1].getPublicKey().getEncoded());
				}
			}

			if (certChainBytes.size() > 0) {
				String sha1 = getPubkeySha1List(certChainBytes);
				if (!sha1List.contains(sha1)) {
					sha1List.add(sha1);
				}
			}

			String[] sha1Arr = new String[sha1List.size()];
			sha1List.toArray(sha1Arr);

			if (sha1Arr.length > 1) {
				Arrays.sort(sha1Arr, new Comparator<String>() {
					@Override
					public int compare(String lhs, String rhs) {
						// Only the first hash of each group, the leading key, decides the order,
						// so multi-key groups sort by that key.
						if (lhs.contains(",")) {
							lhs = lhs.split(",")[0];
						}

						if (rhs.contains(",")) {
							rhs = rhs.split(",")[0];
						}
						return lhs.compareTo(rhs);
					}
				});
			}

			for (int i = 0; i < sha1Arr.length; i++) {
				sb.append(sha1Arr[i]);
				if (i != sha1Arr.length - 1) {
					sb.append(";");
				}
			}

		} catch (Exception e) {
			Log.e(TAG, "Retrieve public key string failed", e);
		}

		return sb != null ? sb.toString() : null;
	}


	/**
	 * Returns the uppercase hex SHA1 of the bytes, or null if hashing fails.
	 */
	private static String getSha1(byte[] raw) {
		String ret = null;
		try {
			MessageDigest md = MessageDigest.getInstance("SHA1");
			md.update(raw);
			byte[] array = md.digest();
			ret = toHexString(array);
		} catch (Exception e) {
			Log.e(TAG, "exception:", e);
		}
		return ret;

	}

	/**
	 * Returns true if any META-INF entry name ends in ".RSA", ".DSA" or ".EC". Only entry names
	 * are checked; no signature is verified, and read errors leave the result false.
	 */
	private static boolean hasV1Sign(File pkgFile) {
		boolean sigV1Found = false;
		boolean isZipFile;

		isZipFile = canLoadWithZipFile(pkgFile);

		ZipInputStream zis = null;
		ZipFile pkFile = null;
		try {
			if (isZipFile == true) {
				pkFile = new ZipFile(pkgFile);
				zis = null;
				Enumeration<? extends ZipEntry> apkentries = pkFile.entries();
				while (apkentries.hasMoreElements()) {
					ZipEntry ze = apkentries.nextElement();
					String name = ze.getName();
					if ((name.endsWith(".RSA") || name.endsWith(".DSA") || name
							.endsWith(".EC")) && name.startsWith("META-INF/")) {
						sigV1Found = true;
						break;
					}
				}
			} else {
				zis = new ZipInputStream(new FileInputStream(pkgFile));
				ZipEntry ze;
				while ((ze = zis.getNextEntry()) != null) {
					String name = ze.getName();
					if ((name.endsWith(".RSA") || name.endsWith(".DSA") || name
							.endsWith(".EC")) && name.startsWith("META-INF/")) {
						sigV1Found = true;
						break;
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception:", e);
		} finally {
			if (pkFile != null) {
				try {
					pkFile.close();
				} catch (IOException e) {
					Log.e(TAG, "Exception:", e);
				}
			}
			if (zis != null) {
				try {
					zis.close();
				} catch (IOException e) {
					Log.e(TAG, "Exception:", e);
				}
			}
		}

		return sigV1Found;
	}

	/**
	 * Convert raw bytes to hex string representation
	 *
	 * @param raw
	 *            raw bytes to be converted
	 * @return raw bytes in hex represented string
	 */
	private static String toHexString(byte[] raw) {
		byte[] hex = null;
		try {
			hex = new byte[2 * raw.length];
			for (int i = 0; i < raw.length; i++) {
				// Masking with 0xFF undoes Java's signed bytes, so -1 becomes 255 and is written
				// as "FF", while 0x0A is written as "0A".
				int v = raw[i] & 0xFF;
				hex[2 * i] = HEX[v >> 4 & 0x0F];
				hex[2 * i + 1] = HEX[v & 0x0F];
			}
		} catch (Exception e) {
			Log.e(TAG, "convert to hex string failed:", e);
		}
		return hex != null ? new String(hex) : null;
	}

	/**
	 * Returns true only if subj's signature verifies under rkey's public key. A null argument or
	 * any exception, including a signature mismatch, gives false.
	 */
	private static boolean verifyCert(Certificate subj, Certificate rkey) {
		boolean verifyResult = false;

		if (subj == null || rkey == null) {
			return verifyResult;
		}

		PublicKey key = rkey.getPublicKey();
		try {
			subj.verify(key);
			verifyResult = true;
		} catch (Exception e) {
			Log.e(TAG, "exception:", e);
		}

		return verifyResult;
	}

	/**
	 * The context is held statically for all later getPackageInfo calls; passing null makes them
	 * return null.
	 */
	public static void setContext(Context ctx) {
		mContext = ctx;
	}
}
