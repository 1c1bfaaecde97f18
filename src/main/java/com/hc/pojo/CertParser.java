/*
 * Parses an X.509 certificate given as PEM text, Base64 text or DER bytes into an object whose
 * fields are all set once at construction. getInstance detects the input format, builds a
 * BouncyCastle certificate holder and converts it to a JCA X509Certificate through the "BC"
 * provider. It then works out the serial number hex, subject and issuer strings, signature
 * algorithm name, validity dates, TBS and signature bytes with their Base64 forms, the authority
 * key identifier hex and the encoded public key. Parse failures are printed and give null instead
 * of an exception. getCertInfo answers numeric info-type queries from these fields or by reading
 * extensions of the stored certificate.
 */
package com.hc.pojo;

import com.hc.util.ByteTrans;
import com.hc.util.GMUtils;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.util.encoders.Base64;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.regex.Pattern;

public class CertParser {

    /**
     * Returns the stored array itself, so changes a caller makes to it show up in this object; the
     * same holds for getTbsCertificate and getSignature.
     */
    public byte[] getpublickeyEncode() {
        return publickeyEncode;
    }

    public X509Certificate getCert() {
        return cert;
    }

    public String getCertSn() {
        return certSn;
    }

    public String getIssuer() {
        return issuer;
    }

    public String getSubject() {
        return subject;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public String getTbsCertificateBase64() {
        return tbsCertificateBase64;
    }

    public byte[] getTbsCertificate() {
        return tbsCertificate;
    }

    public byte[] getSignature() {
        return signature;
    }

    public String getSignatureBase64() {
        return signatureBase64;
    }

    /**
     * Hex of the authority key identifier's key id, or an empty string when the certificate has no
     * such extension.
     */
    public String getRootCertFP() {
        return rootCertFP;
    }

    /**
     * Every field is final and assigned only by the constructor; getInstance fills them all from
     * one parsed certificate.
     */
    private final X509Certificate cert;
    private final byte[] publickeyEncode;
    private final String certSn;
    private final String subject;
    private final String issuer;
    private final String algorithm;
    private final Date startDate;
    private final Date endDate;
    private final String tbsCertificateBase64;
    private final byte[] tbsCertificate;
    private final byte[] signature;
    private final String signatureBase64;
    private final String rootCertFP;

    public CertParser(X509Certificate cert, String certSn, String subject, String issuer, String algorithm, Date startDate,
                      Date endDate, String tbsCertificateBase64, byte[] tbsCertificate, byte[] signature, String signatureBase64, String rootCertFP,byte[] publickeyEncode) {
        this.cert = cert;
        this.certSn = certSn;
        this.subject = subject;
        this.issuer = issuer;
        this.algorithm = algorithm;
        this.startDate = startDate;
        this.endDate = endDate;
        this.tbsCertificateBase64 = tbsCertificateBase64;
        this.tbsCertificate = tbsCertificate;
        this.signature = signature;
        this.signatureBase64 = signatureBase64;
        this.rootCertFP = rootCertFP;
        this.publickeyEncode = publickeyEncode;
    }

    /**
     * Base64-decodes the string and passes the bytes to the byte-array overload, which detects the
     * format again on the decoded bytes, so the string is expected to hold Base64 of DER or of PEM
     * text.
     */
    public static CertParser getInstance(String publicCert) {
        byte[] certBuf = Base64.decode(publicCert);
        return getInstance(certBuf);
    }

    /**
     * toString方法，仅供显示注意，cert值未体现
     */
    @Override
    public String toString() {
        // Lists serial number, subject, authority key id, algorithm and issuer; the dates, the
        // public key and the raw bytes are left out as well.
        return new StringBuilder()
                .append("\u8bc1\u4e66\u5e8f\u5217\u53f7\ufffd??").append(certSn).append("\ufffd? ")
                .append("\u8bc1\u4e66\u4e3b\u9898\ufffd?").append(subject).append("\ufffd? ")
                .append("\u5bc6\u94a5\u4f7f\u7528\u8005\u6807\u8bc6\u7b26\ufffd?").append(rootCertFP).append("\ufffd? ")
                .append("\u8bc1\u4e66\u7b97\u6cd5\ufffd?").append(algorithm).append("\ufffd? ")
                .append("\u8bc1\u4e66\u53d1\u884c\u4eba\ufffd??").append(issuer).append("\ufffd? ")
                .toString();
    }

    /**
     * @param str Base64编码字符进行验证，
     * @return true/false
     */
    private static boolean isBase64(String str) {
        // Accepts only whole 4-character groups of the standard alphabet with at most two '=' pads
        // at the end; for example "TWFu" and "TWE=" match but "TWE" does not. Whitespace or line
        // breaks make the match fail, and so does an empty string, because the last group must be
        // present.
        String base64Pattern = "^([A-Za-z0-9+/]{4})*"
                + "([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$";
        return Pattern.matches(base64Pattern, str);
    }

    /**
     * @param certbuf 证书
     * @return 证书的类型 -1:错误 0:DER证书 1:PEM证书 2:Base64证书
     */
    private static int CheckCertType(byte[] certbuf) {
        // Registers BouncyCastle when absent; getInstance later asks for the "BC" provider by
        // name, and that works only because this check runs first.
        Provider _provider = Security.getProvider("BC");
        if (_provider == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
        try {
            // Takes the first 27 bytes, the exact length of the PEM header; copyOfRange pads a
            // shorter buffer with zeros, so it just fails the compare. A null buffer throws and is
            // reported as -1.
            byte[] firstline = Arrays.copyOfRange(certbuf, 0, 27);
            byte[] pemHeader = "-----BEGIN CERTIFICATE-----".getBytes();
            // 使用Arrays.equals()进行比较
            if (Arrays.equals(firstline, pemHeader)) {
                return 1;
            }
            // Decodes with the platform default charset; PEM text with a header was already
            // handled above, so this catches bare single-line Base64.
            if (isBase64(new String(certbuf))) {
                return 2;
            }
            // Anything else is assumed to be DER; if it is not, the holder constructor in
            // getInstance fails and null is returned.
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public static CertParser getInstance(byte[] certBuf) {
        try {
            X509CertificateHolder certHolder = null;
            try {
                // The type code picks how certBuf becomes a certificate holder: 1 parses PEM text,
                // 2 decodes Base64 first, 0 uses the bytes directly, and -1 gives up.
                int certType = CheckCertType(certBuf);
                if (certType == 1) {
                    ByteArrayInputStream is = new ByteArrayInputStream(certBuf);
                    PEMParser pemParser = new PEMParser(new InputStreamReader(is));
                    // readObject returns the first PEM object found in the text, which is expected
                    // to be a certificate.
                    certHolder = (X509CertificateHolder) pemParser.readObject();
                    pemParser.close();
                } else if (certType == 2) {
                    byte[] dercertBuf = Base64.decode(certBuf);
                    certHolder = new X509CertificateHolder(dercertBuf);
                } else if (certType == 0) {
                    certHolder = new X509CertificateHolder(certBuf);
                } else {
                    return null;
                }

            } catch (IOException e) {
                // Bytes that are no certificate give null here.
                e.printStackTrace();
                // Any IOException while building the holder ends parsing with null.
                return null;
            }

            CertificateFactory cf;
            // The stream wraps the original input bytes and is used here only for the emptiness
            // test below.
            try (ByteArrayInputStream fis = new ByteArrayInputStream(certBuf)) {
                cf = CertificateFactory.getInstance("x.509", "BC");

                try (BufferedInputStream bis = new BufferedInputStream(fis)) {
                    // For a stream over a byte array, available() is the number of bytes left, so
                    // an empty input buffer returns null here.
                    if (bis.available() <= 0) {
                        return null;
                    }

                    // The conversion uses the "BC" provider registered in CheckCertType.
                    X509Certificate cert = new JcaX509CertificateConverter().setProvider("BC")
                            .getCertificate(certHolder);
                    if (cert == null) {
                        return null;
                    }

                    // The serial number is decoded from the parsed certificate, whatever the input format.
                    ASN1Primitive certPrimitive = ASN1Primitive.fromByteArray(cert.getEncoded());
                    final Certificate instance = Certificate.getInstance(certPrimitive);
                    final ASN1Integer serialNumber = instance.getSerialNumber();
                    final BigInteger value = serialNumber.getValue();
                    // toByteArray gives the minimal two's-complement form, so a serial whose top
                    // bit is set gains a leading zero byte; for example serial 0x80 becomes bytes
                    // 00 80 and the hex "0080".
                    byte[] encoded = value.toByteArray();
                    String certSn = ByteTrans.Bytes2HexString(encoded).toUpperCase();
                    // The subject and issuer strings kept here are the ones GetDNInfo later
                    // searches for "CN=", "O=" and "OU=".
                    String subject = GMUtils.BuilderDN(cert.getSubjectDN().getName());
                    String issuer = GMUtils.BuilderDN(cert.getIssuerDN().getName());
                    String algorithm = GMUtils.oidToName(cert.getSigAlgOID());
                    Date startDate = cert.getNotBefore();
                    Date endDate = cert.getNotAfter();
                    byte[] tbsCertificate = cert.getTBSCertificate();
                    String tbsCertificateBase64 = Base64.toBase64String(tbsCertificate);
                    byte[] signature = cert.getSignature();
                    String signatureBase64 = Base64.toBase64String(signature);

                    // 获取扩展信息的授权密钥标识符 (2.5.29.35)
                    String rootCertFP = "";
                    // JCA returns the extension value still wrapped in a DER OCTET STRING, so it
                    // is unwrapped once before the inner sequence is parsed.
                    byte[] extbuf = cert.getExtensionValue("2.5.29.35");
                    if (extbuf != null && extbuf.length > 0) {
                        ASN1OctetString oct = ASN1OctetString.getInstance(extbuf);
                        byte[] octets = oct.getOctets();
                        ASN1Sequence derseq = DERSequence.getInstance(octets);
                        ASN1Encodable[] derseqObjs = derseq.toArray();
                        if (derseqObjs.length > 0) {
                            // Only the first element of the authority key identifier sequence is
                            // read, as a tagged object whose content is decoded as an octet string
                            // and hex-encoded.
                            DERTaggedObject keyIdObject = (DERTaggedObject) derseqObjs[0];
                            byte[] keyIdBuf = keyIdObject.getObject().getEncoded();
                            DEROctetString derOStr = (DEROctetString) DEROctetString.fromByteArray(keyIdBuf);
                            keyIdBuf = derOStr.getOctets();
                            rootCertFP = GMUtils.bytesToHex(keyIdBuf);

                        }
                    }
                    // The encoded public key, the same bytes getCertInfo(0x08) gives as Base64.
                    byte[] publickeyEncode = cert.getPublicKey().getEncoded();
                    // Reached only when every step above succeeded; all fields of the new object
                    // come from the same converted certificate.
                    return new CertParser(cert, certSn, subject, issuer, algorithm, startDate, endDate, tbsCertificateBase64, tbsCertificate, signature, signatureBase64, rootCertFP, publickeyEncode);
                }
            }

        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Finds the first occurrence of type anywhere in DN and returns the text after it up to the
     * next comma, or to the end if there is none. For example, with "CN=Test CA,O=Org,C=CN" and
     * "CN=", it returns "Test CA". If type is not found, it returns an empty string.
     */
    private String GetDNInfo(String DN, String type) {
        String strValue = "";
        int index_type = DN.indexOf(type);//"CN="
        if (index_type < 0) {
            return strValue;
        }
        strValue = DN.substring(index_type + type.length(), DN.length());
        int index_comma = strValue.indexOf(",");
        if (index_comma != -1) {
            strValue = strValue.substring(0, index_comma);
        }
        return strValue;
    }

    /**
     * 功    能：获取对应信息
     * 参    数：infoType 信息类别
     * 返 回 值：对应信息的值
     */
    public String getCertInfo(long infoType) {
        // cert is null only when the constructor was given null, and then every query returns null
        // instead of an empty string.
        if (this.cert == null) {
            return null;
        }
        String strRes = "";

        // The long is cast to int, so only its low 32 bits choose the case; for example
        // 0x100000001L selects case 0x01. Codes that are not listed, and several that are listed,
        // leave the result empty.
        switch ((int) infoType) {
            case 0x01: //证书版本
                strRes = Integer.toString(this.cert.getVersion());
                break;

            case 0x02: //证书序列号
                strRes = this.certSn;
                break;

            case 0x05: //签发者
                strRes = this.issuer;
                break;

            case 0x06: //证书有效期
                // The dates are formatted in the JVM's default time zone, joined as "start to
                // end".
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                strRes = df.format(this.startDate) + " to " + df.format(this.endDate);
                break;

            case 0x07: //主题设置
                strRes = this.subject;
                break;

            case 0x08: //主体公钥信息
                strRes = Base64.toBase64String(this.cert.getPublicKey().getEncoded());
                break;

            case 0x09: //颁发者唯一标识符
                strRes = "";
                break;

            case 0x11: //授权关键标识符
                byte[] mark = this.cert.getExtensionValue("2.5.29.35");
                // Drops six header bytes, which are the tag and length of the outer OCTET STRING,
                // the SEQUENCE and the [0] key id, each with a one-byte length. For example, a
                // 26-byte value with a 20-byte key id leaves those 20 bytes. Unlike getRootCertFP,
                // this path does no ASN.1 parsing.
                if (mark != null && mark.length > 6) {
                    byte[] temp = new byte[mark.length - 6];
                    for (int i = 0; i < mark.length - 6; i++)
                        temp[i] = mark[i + 6];
                    strRes = GMUtils.bytesToHex(temp);
                } else {
                    strRes = "";
                }
                break;

            case 0x12://主体密钥标识符
                mark = this.cert.getExtensionValue("2.5.29.14");
                // Drops the 4 header bytes (04 len 04 len) of the SubjectKeyIdentifier extension
                // value, assuming single-byte short-form lengths.
                if (mark != null && mark.length > 4) {
                    byte[] temp = new byte[mark.length - 4];
                    for (int i = 0; i < mark.length - 4; i++)
                        temp[i] = mark[i + 4];
                    strRes = GMUtils.bytesToHex(temp);
                } else {
                    strRes = "";
                }
                break;

            case 0x13:  //密钥用法
                mark = this.cert.getExtensionValue("2.5.29.15");
                // Accepts only the six-byte form, OCTET STRING and BIT STRING headers followed by
                // an unused-bits byte and one usage byte, and reads that usage byte at index 5.
                if (mark != null && mark.length == 6) {
                    byte[] temp = new byte[mark.length - 5];
                    for (int i = 0; i < mark.length - 5; i++)
                        temp[i] = mark[i + 5];

                    String strtemp = GMUtils.bytesToHex(temp);
                    // Usage bits count from the most significant bit, so 0x38 is 0x20+0x10+0x08,
                    // the encipherment and agreement bits, and 0xC0 is 0x80+0x40, the signature
                    // and non-repudiation bits. Any other single byte, including mixes of these,
                    // gives "Unknow".
                    if (strtemp.equals("38")) {
                        strRes = "Key Encipherment, Data Encipherment, Key Agreement";
                    } else if (strtemp.equals("C0")) {
                        strRes = "Digital Signature, Non-Repudiation";
                    } else {
                        strRes = "Unknow";
                    }
                } else {
                    strRes = "";
                }
                break;

            case 0x14: //证书策略
                strRes = "";
                break;

            case 0x15: //策略映射
                strRes = "";
                break;

            case 0x16: //主体可选名称
                strRes = "";
                break;

            case 0x17: //颁发者可选名
                strRes = "";
                break;

            case 0x18: //使用者密钥标识符
                strRes = "";
                break;

            case 0x19: //基本约束
                strRes = "";
                break;

            case 0x1A: //CRL 分发点
                mark = this.cert.getExtensionValue("2.5.29.31");
                if (mark != null && mark.length > 0) {
                    try {
                        // Skips three header bytes and parses the rest as a SEQUENCE. This applies
                        // only to an outer SEQUENCE with exactly two entries, and only its second
                        // entry is used.
                        byte[] temp = new byte[mark.length - 3];
                        for (int i = 0; i < mark.length - 3; i++)
                            temp[i] = mark[i + 3];

                        ASN1Sequence _rootSequence = (ASN1Sequence) ASN1Sequence.fromByteArray(temp);
                        ASN1Encodable[] _rootarray = _rootSequence.toArray();
                        if (_rootarray.length == 2) {
                            if (_rootarray[0] instanceof ASN1Sequence || _rootarray[1] instanceof ASN1Sequence) {
                                ASN1Sequence _rootSequence1 = (ASN1Sequence) _rootarray[1];
                                ASN1Encodable[] _rootarray1 = _rootSequence1.toArray();
                                if (_rootarray1.length == 1) {
                                    // Unwraps three nested tagged layers to reach an octet string;
                                    // its bytes are turned into text with the platform default
                                    // charset. When any of the shape checks fails, the result
                                    // stays empty.
                                    DERTaggedObject derobject = (DERTaggedObject) _rootarray1[0];
                                    DERTaggedObject derobject1 = (DERTaggedObject) derobject.getObject().toASN1Object();
                                    DERTaggedObject derobject2 = (DERTaggedObject) derobject1.getObject().toASN1Object();
                                    DEROctetString strCrl = (DEROctetString) derobject2.getObject().toASN1Object();
                                    strRes = new String(strCrl.getOctets());
                                }
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        strRes = "";
                    }

                } else {
                    strRes = "";
                }
                break;

            case 0x1B: //颁发机构信息访问

                strRes = "";
                break;

            case 0x1C: //主体信息访问

                strRes = "";
                break;

            case 0x21: //颁发者
                // Cases 0x21 to 0x23 and 0x31 to 0x33 take one attribute from the stored issuer or
                // subject string through GetDNInfo, and give an empty string if that attribute is
                // absent.
                strRes = GetDNInfo(this.issuer, "CN=");
                break;//颁发者通用名

            case 0x22: //颁发者
                strRes = GetDNInfo(this.issuer, "O=");
                break;//颁发者单位名

            case 0x23: //颁发者
                strRes = GetDNInfo(this.issuer, "OU=");
                break;//颁发者证书类

            case 0x31: //主体通用名
                strRes = GetDNInfo(this.subject, "CN=");
                break;

            case 0x32://主体单位信息
                strRes = GetDNInfo(this.subject, "O=");
                break;

            case 0x33://主体证书类型
                strRes = GetDNInfo(this.subject, "OU=");
                break;

            // Codes that are not listed fall through with the initial empty string.
            default:
                break;
        }
        return strRes;
    }
}
