package com.philips.bluray.jvmbi;

import java.io.IOException;
import java.math.BigInteger;
import java.security.Principal;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;

/**
 * Reads a DER encoded IssuerAndSerialNumber, the id of a certificate.
 */
public class DerHandler {

    private final Principal issuer;

    private final BigInteger serial;

    /**
     * @param der the DER encoded IssuerAndSerialNumber
     * @throws IOException if the data is not such a structure
     */
    public DerHandler(byte[] der) throws IOException {
        try {
            IssuerAndSerialNumber id = IssuerAndSerialNumber.getInstance(ASN1Primitive.fromByteArray(der));
            issuer = new X500Principal(id.getName().getEncoded());
            serial = id.getSerialNumber().getValue();
        } catch (IllegalArgumentException e) {
            throw new IOException("Not an IssuerAndSerialNumber: " + e.getMessage());
        }
    }

    public Principal getIssuerName() {
        return issuer;
    }

    public BigInteger getSerialNumber() {
        return serial;
    }
}
