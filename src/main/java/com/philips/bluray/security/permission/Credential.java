package com.philips.bluray.security.permission;

import com.philips.bluray.application.util.AppInfo;
import com.philips.bluray.io.bnd.BindingunitDataArea;
import com.philips.bluray.io.dvb.PersistentDataArea;
import com.philips.bluray.logger.Log;
import com.philips.bluray.security.BDJCodeSource;
import com.philips.bluray.security.certificate.CertificateChain;
import com.philips.bluray.security.certificate.RCLException;
import com.philips.bluray.security.certificate.RootCertificateList;
import com.philips.bluray.security.rootdigest.RootDigestMapper;
import com.philips.bluray.test.Assert;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilePermission;
import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Permissions;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.codec.binary.Base64;
import org.dvb.application.AppID;

/** A signed credential granting file access rights in a data area to a grantee application. */
public class Credential
{
	/** Entitiy name for log call. */
	private static final String ENTNAME = Credential.class.getName();

	/** Zero length byte array for unsigned credentials. */
	private static final byte [] NULL_BYTE_ARRAY = new byte [ 0 ];

	/** Integer constant to indicate that the credential related to the application data area. */
	public static final byte APPLICATION_DATA_AREA_CREDENTIAL = 0;
	
	/** Integer constant to indicate that the credential is related to the Bindingunit data area. */
	public static final byte BINDING_UNIT_DATA_AREA_CREDENTIAL = 1;

	/** Name of the system property containing the path to the root for persistent space data. */
	private static final String APPLICATION_DATA_ROOT_PROPERTY = "dvb.persistent.root";

	/** Root for binding unit data area. */
	private static final String BINDING_UNIT_DATA_ROOT = System.getProperty("bluray.bindingunit.root", "");

	/** Digest algorithm used to create a digest for the grantors root certificate. */
	private static final String DIGEST_ALGORITHM = "SHA1";

	/** Algorithm used for signing. */
	private static final String SHA1WITHRSA = "SHA1withRSA";

	/** Length of the XML date length. */
	private static final int DATE_LENGTH = 10;
	
	/** Number of bits in a byte. */
	private static final int BITSIZE_8 = 8;

	/** Number of bits in a unsigned short. */
	private static final int BITSIZE_16 = 16;

	/** Number of bits in an integer. */
	private static final int BITSIZE_32 = 32;

	/** Digest used to compute the granted certificate digest. */
	private MessageDigest digest = null;

	/** Signature Verifier. */
	private Signature signatureVerifier = null;
	
	/** Type of the credential. */
  private byte credentialType = -1;
  
	/** Grantor identifier. */
	private int grantorId = -1;

	/** Digest of the root certificate of certChainFileId. */
	private byte [] grantorRootCertDigestBytes = null;

	/** Expiration date. */
	private String expirationDate = null;

	/** First certificate of the chain of certificates for the filename in grantedFilenames. */
	private String certChainFileId = null;
	
	/** List of filenames for which rights are granted. */
	private List grantedFilenames = new ArrayList();

	/** Signature on the credential. */
	private byte [] signatureBytes = null;

	/** Based upon active value of credentialType which is set with setCredentialType. */
  private String rootDir = null;
  
	/** Codesource for the applications. */
	private BDJCodeSource cs = null;

	/**
	 * Constructor.
	 *
	 * @param cs the code source of the application
	 */
	public Credential(final BDJCodeSource cs)
	{
		// The code source is used to look up the grantor's certificate chain when the signature is
		// checked.
		this.cs = cs;
	}

	/** Resets whereabout. */
	void reset()
	{
		// Puts every field that isReset checks back to its unset value, so a parser can reuse this
		// object for the next credential.
		credentialType = -1;
	  grantorId = -1;
		expirationDate = null;
		certChainFileId = null;
		grantedFilenames.clear();
		signatureBytes = null;
    rootDir = null;
	}
	
	/** @return true if the credential holds no data. */
	boolean isReset()
	{
		return	(	( credentialType == -1 )
			&&	( grantorId == -1 )
			&&	( expirationDate == null )
			&&	( certChainFileId == null )
			&&	( grantedFilenames.size() == 0 )
			&&	( signatureBytes == null )
      &&  ( rootDir == null ) );
	}

	/**
	 * Adds a filename to the list of filenames for which rights are granted.
	 *
	 * @param 	filename For which rights to grant
	 */
	void addFilename(final String filename, final boolean read, final boolean write)
	{
		// Order matters: the signed data lists the files in the order they were added here.
		grantedFilenames.add(new CredentialFilename(filename, read, write));
	}

	/** 
	 * Sets the type of the credential we're validating. MUST be called before calling
   * addPermissions ...
   * 
	 * @param	The type of the credential we're validating.
   */
	void setCredentialType(final byte credentialType)
	{
    // An unknown type throws before anything is assigned, so the previous type and rootDir stay as
    // they were.
    switch (credentialType)
		{
			case APPLICATION_DATA_AREA_CREDENTIAL:
			{
        /** 
         * Name of the system property containing the root path where persistent space will be
         * configured.
         */
				rootDir = System.getProperty(APPLICATION_DATA_ROOT_PROPERTY, "");
			}
      break;
			case BINDING_UNIT_DATA_AREA_CREDENTIAL:
			{
				rootDir = BINDING_UNIT_DATA_ROOT;
			}
			break;

			// This is the only way a type is accepted, so the default branch in addPermissions is
			// never reached.
			default : throw new IllegalArgumentException("Unknown credential type value");
		}

    this.credentialType = credentialType;
	}

	/**
	 * Sets the expiration date of the credential.
	 *
   * @param	expirationDate The expiration date of the credential
	 */
	void setExpirationDate(final String expirationDate)
	{
		this.expirationDate = expirationDate;
	}

	/**
	 * Sets the id of the filename containing the certificates of the grantors.
	 *
	 * @param certChainFileId The id of the filename containing the certificates of the grantors
	 */
	void setCertChainFileId(final String certChainFileId)
	{
		this.certChainFileId = certChainFileId;
	}

	/**
	 * Sets the grantor identifier.
	 *
	 * @param grantoridText the grantor identifier
	 */
	void setGrantorid(final String grantoridText)
	{
		try
		{
			// Long.decode accepts "0x" hex, "#" hex, octal with a leading 0, or decimal, and
			// intValue keeps only the low 32 bits. For example, "0xFFFFFFFF" becomes -1, the same
			// value as the unset marker. If parsing fails, the earlier grantorId is kept.
			this.grantorId = (Long.decode(grantoridText)).intValue();
		}
		catch (final NumberFormatException e)
		{
			Log.error(ENTNAME, "Grantorid incorrect : " + e.getMessage());
		}
	}

	/** @param signature The signature associated with the credential. */
	void setSignature(final String signature)
	{
		Log.debug(ENTNAME, "setSignature: '" + signature + "'");
		// A null signature throws NullPointerException here. A non-null signature is decoded from
		// Base64 into the raw bytes passed to Signature.verify.
		signatureBytes = Base64.decodeBase64(signature.getBytes());
	}

	public String toString()
	{
		return	"credential: expirationDate "
			+ expirationDate
			+ " certChainFileId "
			+ certChainFileId
			+ " grantorId "
			+ grantorId
			+ " signature: "
			+ signatureBytes;
	}

	/**
	 * Adds the permissions if the credential is validated
	 *
	 * @param	permissions		For the codeSource.
   * @param granteeAppId  the Application ID for whom the permissions are to be added
	 * @param	codeSourceId	The codeSource ID for which the permissions are to be added.
	 */
	public void addPermissions(final Permissions permissions, final AppID granteeAppId, final String codeSourceId)
	{
    // rootDir and the signed type byte both depend on setCredentialType having run first.
    Assert.preCondition(this.credentialType != -1, "Credential type not specified");
		try
		{
			// Nothing is granted until the expiry date and signature are checked. This call also
			// fills grantorRootCertDigestBytes, which is used further down.
			if(!verifyAndSetGrantorRootCertDigestBytes(granteeAppId))
      {
        Log.debug(ENTNAME, "addPermissions: Validation of Credentials signature failed");
      }
			else
			{
				String platformFileName			= null;
				String xmlFileName					= null;
				CredentialFilename crfn			= null;


				int count = grantedFilenames.size();

				for (int i = 0; i < count; i++)
				{
					crfn = (CredentialFilename) grantedFilenames.get(i);
					String rootDigestFileName = null;

					try
					{
						// The hex number in the file's first path element must equal the
						// credential's grantor id. If it does not, or it cannot be parsed, the
						// file is skipped and the loop goes on with the next one.
						if (grantorId == crfn.getFileGrantorID())
						{
							xmlFileName = crfn.getFilename();
							if ('/' == File.separatorChar)
							{
								platformFileName = xmlFileName;
							}
							else
							{
								platformFileName = xmlFileName.replace('/', File.separatorChar);
							}
							// Paths containing ".." are rejected before fullPath is built, so a
							// granted path cannot climb out of rootDir.
							if (hasParentSegment(platformFileName))
							{
								Log.error(ENTNAME, "Wrong credential file path " + crfn.getFilename());
								continue;
							}
							// The digest mapping always gets a leading separator, e.g.
							// "7fff/a.dat" becomes "/7fff/a.dat".
							rootDigestFileName = platformFileName.startsWith(File.separator) ? 
							                     platformFileName :
							                     File.separatorChar + platformFileName;
								
							Log.debug(ENTNAME, "addPermissions: xmlFileName = "
								+ xmlFileName);
							Log.debug(ENTNAME, "addPermissions: platformFileName = "
								+ platformFileName);
							Log.debug(ENTNAME, "addPermissions: rootDigestFileName = "
								+ rootDigestFileName);

							// For example, rootDir "/p" and "7fff/a.dat" give "/p/7fff/a.dat"
							// where the separator is '/'.
							String fullPath =
							    rootDir 
								+ File.separator
								+ platformFileName;

							permissions.add(
								new FilePermission(fullPath, crfn.getActions()));

							String grantorRootCertDigest =
								RootDigestMapper.encodeRootDigestAsString(this.grantorRootCertDigestBytes);
				      switch (credentialType)
				      {
				        case APPLICATION_DATA_AREA_CREDENTIAL:
				        {
				      	  PersistentDataArea.createCredentialDirs(
				      	    grantorRootCertDigest,
				      	  	platformFileName,
  								granteeAppId.getOID(),
  								granteeAppId.getAID());
                  
                  RootDigestMapper.setRootDigestADA(
                    rootDigestFileName,
                    crfn.getActions(),
                    grantorRootCertDigest,
                    granteeAppId);
                }
                break;

                case BINDING_UNIT_DATA_AREA_CREDENTIAL:
  				      {
  				        BindingunitDataArea.createCredentialDirs(
  				          grantorRootCertDigest, 
  				          platformFileName);
                  
                  RootDigestMapper.setRootDigestBUDA(
                    rootDigestFileName,
                    crfn.getActions(),
                    grantorRootCertDigest,
                    granteeAppId);
                }
                break;
                
                default : Log.error(ENTNAME, "Unknown credential type value");
                break;
              }
						}
						else
						{
							Log.error(ENTNAME, "Credential for wrong grantorId " + crfn.getFilename());
						}
					}
					catch (final NumberFormatException e)
					{
						Log.error(ENTNAME, "Wrong credential file path " + crfn);
					}
				}
			}
		}
		catch (final GeneralSecurityException e)
		{
			Log.error(ENTNAME, "Credentials not granted: " + e.getMessage());
		}
	}

	/**
	 * Verifies the signature and sets the grantor root certificate digest value.
	 *
   * @param granteeAppId ID of the application for which to verify and grant permissions
	 *
	 * @return true if the credential is not expired and its signature is correct
	 *
	 * @throws GeneralSecurityException if the certificates cannot be processed
	 */
	private boolean verifyAndSetGrantorRootCertDigestBytes(final AppID granteeAppId) throws GeneralSecurityException
	{
		boolean result = false;
		
		// An expired or unparsable date returns false before any certificate work is done.
		if ( credentialNotExpired() )
		{
			CertificateChain certificateChain = new CertificateChain(this.cs);
			// certChainFileId holds Base64 text; its decoded bytes select the grantor certificate
			// within the application's chain.
			X509Certificate grantorCert =
				certificateChain.findCertificate(Base64.decodeBase64(certChainFileId.getBytes()));
	
			if(grantorCert != null)
			{
				X509Certificate grantorRootCert = certificateChain.getRootCertificate();
	
				Log.debug(ENTNAME, "Checking signature: "
					+ "grantee.appId = " + Integer.toHexString(granteeAppId.getAID())
					+ ", grantee.orgid = " + Integer.toHexString(granteeAppId.getOID())
					+", grantor.orgId = " + Integer.toHexString(grantorId));
				Assert.check(grantorRootCert != null, "No root certificate found for grantor");
				
				PublicKey publicKey = grantorCert.getPublicKey();
			
				// Without a signature the result stays false, so an unsigned credential grants
				// nothing.
				if ( this.signatureBytes != null )
				{
					// As a side effect, composing the data sets grantorRootCertDigestBytes. That
					// field only feeds permissions after this call returns true.
					result = 
						verifySignature(publicKey,
							composeSignatureVerificationData(granteeAppId, grantorCert, grantorRootCert));
					
					Log.debug(ENTNAME,
						"signature " + ( result ? "" : "in" ) + "correct" );
				}
			}
			else
			{
				Log.warning(ENTNAME, "CertChainFileId not found in certificate chain");
			}
		}

		return result;
	}

	/**
	 * Returns the data which is signed in the credential file.
	 *
	 * @param granteeAppId 	the grantee org and app id
	 * @param grantorCert		the selected certificate from the chain with id certChainFileId
	 * @param grantorRootCert	the root certificate of the chain
	 *
	 * @return The bytes to be verified by the signature.
	 */
	private byte [] composeSignatureVerificationData(
		final AppID granteeAppId,
		final X509Certificate grantorCert,
		final X509Certificate grantorRootCert)
		throws NoSuchAlgorithmException, RCLException, CertificateEncodingException
	{
		Log.debug(ENTNAME, "composeSignatureVerificationData: granteeAppId = " + granteeAppId
		  + "\ngrantorCert issuer:  '" + grantorCert.getIssuerDN()
			+ "',\ngrantorCert subject: '" + grantorCert.getSubjectDN() + "'\n");
		    
		Log.debug(ENTNAME, "composeSignatureVerificationData:\n"
			+ "grantorRootCert issuer:  '" + grantorRootCert.getIssuerDN() + "',\n"
			+ "grantorRootCert subject: '" + grantorRootCert.getSubjectDN() + "'\n");

		byte [] result = null;
		
		String activeDiscId = AppInfo.getInstance().getLastDisc();
		// The active disc ID selects the grantee's root certificate below.
		Assert.check(activeDiscId != null,
			"Call to getLastDisc() on AppInfo instance returned null");

		/* Compose the data on which the signature is based. */
		if (digest == null)
		{
			digest = MessageDigest.getInstance(DIGEST_ALGORITHM);
		}
		try
		{
			// Signed layout: type (1 byte), grantee org id (4), grantee app id (2), SHA-1 of
			// grantee root cert (20), grantor id (4), SHA-1 of grantor root cert (20), date (10).
			// That fixed part is 61 bytes; the per-file entries follow.
			final ByteArrayOutputStream os = new ByteArrayOutputStream();

			// The type of credential (application data area, binding unit data area).
			writeBits(Credential.BITSIZE_8, os, this.credentialType);
			Log.debug(ENTNAME, "composeSignatureVerificationData: writing credentialType: "
				+ this.credentialType);

			// Grantee organisation id.
			writeBits(BITSIZE_32, os, granteeAppId.getOID());
			Log.debug(ENTNAME, "composeSignatureVerificationData: writing grantee org id: "
				+ Integer.toHexString(granteeAppId.getOID()));

			// Grantee application id.
			writeBits(BITSIZE_16, os, granteeAppId.getAID());
			Log.debug(ENTNAME, "composeSignatureVerificationData: writing grantee app id: "
				+ Integer.toHexString(granteeAppId.getAID()));
			
			/**
			* Grantee root certificate digest.
			*/
			X509Certificate [] granteeCertificates =
				RootCertificateList.getInstance().getCertificates(activeDiscId);
				
			// Exactly one root certificate per disc is expected; index 0 below relies on that.
			Assert.check(granteeCertificates.length == 1,
				"Invalid amount (" + granteeCertificates.length + ")"
					+ " of root certificates returned for disc ID '" + activeDiscId + "'");
				
			X509Certificate granteeCertificate = granteeCertificates[0];
							
			Log.debug(ENTNAME, "composeSignatureVerificationData:\n"
				+ "granteeCert issuer:  '" + granteeCertificate.getIssuerDN() + "',\n"
				+ "granteeCert subject: '" + granteeCertificate.getSubjectDN() + "'\n");

			byte [] granteeCertDigest = digest.digest(granteeCertificate.getEncoded());
			os.write(granteeCertDigest);
			Log.debug(ENTNAME, "composeSignatureVerificationData: writing grantee certificate digest: '"
				+ Base64.encodeBase64(granteeCertDigest) + "'");

			// Grantor id.
			writeBits(BITSIZE_32, os, grantorId);
			Log.debug(ENTNAME, "composeSignatureVerificationData: writing grantor id : '"
					+ Integer.toHexString(grantorId));

			// Grantor root certificate digest.
			this.grantorRootCertDigestBytes = digest.digest(grantorRootCert.getEncoded());
			os.write(grantorRootCertDigestBytes);
			Log.debug(ENTNAME, "composeSignatureVerificationData: writing grantor certificate digest: '"
				+ Base64.encodeBase64(grantorRootCertDigestBytes) + "'");
			
			// Expiration date.
			os.write(expirationDate.getBytes(), 0, DATE_LENGTH);
			Log.debug(ENTNAME, "composeSignatureVerificationData: writing expiration date: '"
				+ expirationDate + "'");

			// Filenames incl read and write.
			for (int i = 0; i < grantedFilenames.size(); i++)
			{
				CredentialFilename c = (CredentialFilename) grantedFilenames.get(i);
				// Each file entry is the text "true"/"false" for read, then the same for write, a
				// 16-bit length, then the name bytes. For example, read=true, write=false,
				// "7fff/a.dat" gives 4+5+2+10 = 21 bytes.
				byte [] data = c.getRead().getBytes();
				os.write(data, 0, data.length);
				data = c.getWrite().getBytes();
				os.write(data, 0, data.length);
				data = c.getFilename().getBytes();
				// Only the low 16 bits of the length are written.
				writeBits(BITSIZE_16, os, data.length);
				os.write(data, 0, data.length);

				Log.debug(ENTNAME, "composeSignatureVerificationData: writing credential file: '"
					+ c.getFilename() + ">, " + "read<" + c.getRead() + ">, write<" + c.getWrite() + ">");
			}

			result = os.toByteArray();
		}
		catch (final IOException e)
		{
			Log.error(ENTNAME, e, " Exception occurred");
		}
		finally 
		{
			digest.reset();
		}
		
		// On an IOException the signature is checked over an empty array instead of a null one.
		return result == null ? NULL_BYTE_ARRAY : result;
	}

	/**
	 * Verifies the signature on the data of the credential.
	 *
	 * @param publicKeyOfGranter		From the certificate.
	 * @param signatureVerificationData what's been signed.
	 *
	 * @return true if validated
	 *
	 * @throws SecurityException if an algorithm or key is wrong
	 */
	private boolean verifySignature(final PublicKey publicKeyOfGranter, final byte [] signatureVerificationData)
	{
		boolean result = false;
  	
		try
		{
			// The verifier is created once; initVerify re-arms it with the given key on every
			// call.
			if ( this.signatureVerifier == null )
			{
				signatureVerifier = Signature.getInstance(SHA1WITHRSA);
			}

			signatureVerifier.initVerify(publicKeyOfGranter);
			signatureVerifier.update(signatureVerificationData);
			result = signatureVerifier.verify(this.signatureBytes);
		}
		catch (final NoSuchAlgorithmException e)
		{
			Log.warning(ENTNAME, e, "Exception :" + e.getMessage());
			// Checked signature errors become unchecked SecurityException, which addPermissions
			// does not catch.
			throw new SecurityException(e.getMessage());
		}
		catch (final InvalidKeyException e)
		{
			Log.warning(ENTNAME, e, "Exception :" + e.getMessage());
			throw new SecurityException(e.getMessage());
		}
		catch (final SignatureException e)
		{
			Log.warning(ENTNAME, e, "Exception :" + e.getMessage());
			throw new SecurityException(e.getMessage());
		}
		return result;
	}

	/**
	 * Checks if the credential has expired.
	 *
	 * @return true if validated
	 */
	private boolean credentialNotExpired()
	{
		// Short French date format, e.g. dd/MM/yy.
		DateFormat dateFormatXML = DateFormat.getDateInstance(DateFormat.SHORT, Locale.FRANCE);

		Calendar nowDate = Calendar.getInstance();
		Date expirDate = new Date();
		
		boolean result = false;

		try
		{
			expirDate = dateFormatXML.parse(expirationDate);
			result = expirDate.after(nowDate.getTime());
			if (!result)
			{
				Log.info(ENTNAME, "Credential has expired : " + expirationDate);
			}
		}
		catch (final ParseException e)
		{
			Log.error(ENTNAME, "Credential expiration date incorrect : " + e.getMessage());
		}

		return result;
	}
	
	/**
	 * Checks whether a path contains a parent directory ("..") element.
	 *
	 * @param path the path to check
	 *
	 * @return true if one of the path elements is ".."
	 */
	private static boolean hasParentSegment(final String path)
	{
		// Splits on '/' after folding the platform separator back into '/'. For example, "a/../b"
		// gives true, while "a..b" and "..." give false.
		final String normalized = path.replace(File.separatorChar, '/');
		int start = 0;
		// Using "<=" lets the last segment, even an empty one after a trailing '/', be checked.
		while (start <= normalized.length())
		{
			int end = normalized.indexOf('/', start);
			if (end == -1)
			{
				end = normalized.length();
			}
			if ("..".equals(normalized.substring(start, end)))
			{
				return true;
			}
			start = end + 1;
		}
		return false;
	}

	/**
	 *	Writes the lowest bitSize bits of aValue to os, most significant byte first.
   *
	 * @param	bitSize Number of bits to write
	 * @param os the stream where the values are written to
	 * @param aValue The value which contains the bits
	 */
	private static void writeBits(int bitSize, OutputStream os, long aValue)
	  throws IOException
	{
		// bitSize must be a multiple of 8. Bits above bitSize are dropped, so writeBits(16, os,
		// 0x12345) writes 0x23 0x45.
		int byteSize = bitSize / BITSIZE_8;
	
		byte [] array = new byte [ byteSize ];
	
		for (int i = 0; i < byteSize; i++)
		{
			array[byteSize - (i + 1)] = (byte) (aValue >>> ( i * BITSIZE_8));
		}
				
		os.write(array);
	}
}
