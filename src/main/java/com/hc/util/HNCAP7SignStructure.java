/*
 * Reads and builds PKCS#7-style SignedData ContentInfo trees with Bouncy Castle for SM2 and RSA
 * signatures, and keeps the pieces as Base64 strings next to the ASN.1 tree. The two static
 * parsers walk a DER buffer along a fixed path: root OID, then the tagged five-element SignedData,
 * its digest algorithm set, content info, tagged certificates and first signer info, whose last
 * element is the signature. The three static builders go the other way and assemble the same
 * five-element SignedData from a signature and a DER certificate, plus the content for the
 * attached form. Instances are immutable, and getEncoded serializes the stored root back to bytes.
 */
package com.hc.util;

import com.hc.constant.AlgConstant;
import com.hc.pojo.CertParser;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.BERTaggedObject;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DLSequence;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.util.encoders.Base64;

import java.io.IOException;

public class HNCAP7SignStructure {

	/**
	 * Base64 of the attached content octets, or an empty string when the signature is detached.
	 */
	private final String srcStr;
	/**
	 * Base64 of one DER certificate; a parsed instance leaves it empty when neither certificate
	 * shape matched.
	 */
	private final String certStr;
	/**
	 * Base64 of the octets taken from the signer info when parsed, or of the signature bytes
	 * exactly as passed to a builder.
	 */
	private final String signature;
	/**
	 * Root ContentInfo: a content-type OID followed by the tagged SignedData sequence.
	 */
	private final ASN1Sequence rootSequence;
	private final boolean isAttach;
	// 签名算法
	private final String strSigAlg;

	public String getStrSigAlg() {
		return strSigAlg;
	}

	public String getSrcStr() {
		return srcStr;
	}

	public String getCertStr() {
		return certStr;
	}

	public String getSignature() {
		return signature;
	}

	public ASN1Sequence getRootSequence() {
		return rootSequence;
	}

	public boolean isAttach() {
		return isAttach;
	}

	/**
	 * Stores the arguments as given, with no validation or decoding; the factories pass Base64
	 * text for the three strings and an empty srcStr when isAttach is false.
	 */
	public HNCAP7SignStructure(String _srcStr, String _certstr, String _signature, ASN1Sequence rootSequence,
			String SignAlg, boolean isAttach) {
		this.certStr = _certstr;
		this.srcStr = _srcStr;
		this.signature = _signature;
		this.rootSequence = rootSequence;
		this.isAttach = isAttach;
		this.strSigAlg = SignAlg;
	}

	/**
	 * Accepts any root OID and builds the algorithm name from two parts: a hash prefix taken from
	 * the first digest algorithm, then the certificate algorithm reported by CertParser. For
	 * example, an SM3 digest OID gives "SM3With" followed by that name. Returns null when the root
	 * does not start with an OID or when SignedData or the first signer info is not five elements
	 * long. Only IOException is caught, so a tree of another shape throws ClassCastException or
	 * ArrayIndexOutOfBoundsException to the caller.
	 */
	public static HNCAP7SignStructure getInstanceFromByte(byte[] sigbuf) {

		try {

			ASN1Sequence rootSequence = (ASN1Sequence) ASN1Sequence.fromByteArray(sigbuf);
			ASN1Encodable[] rootarray = rootSequence.toArray();
			if (!(rootarray[0] instanceof ASN1ObjectIdentifier)) {
				return null;
			}

			int SignInfoArryNum = 5;
			String SignAlg = "";
			ASN1TaggedObject _taggedObject = null;

			// Both the BER-tagged and the DER-tagged SignedData wrapper are accepted here; any
			// other type at index 1 fails the cast.
			if (rootarray[1] instanceof BERTaggedObject) {
				_taggedObject = (BERTaggedObject) rootarray[1];
			} else {
				_taggedObject = (DERTaggedObject) rootarray[1];
			}

			// The tag must hold a DERSequence of version, digest algorithm set, content info, [0]
			// certificates and signer info set; rootarray is reused for these five.
			DERSequence seq3 = (DERSequence) _taggedObject.getObject();

			rootarray = seq3.toArray();
			if (rootarray.length != 5) {
				return null;
			}

			boolean isAttach = false;

			String sourceData = "";
			DERSet AlgSeq = (DERSet) rootarray[1];
			ASN1Encodable[] AlgArray = AlgSeq.toArray();
			ASN1Sequence Algseq2 = (ASN1Sequence) AlgArray[0];
			ASN1Encodable[] algseqArray = Algseq2.toArray();
			// Only the first digest algorithm is read, and an unknown OID leaves the prefix empty.
			if (algseqArray.length > 0) {
				ASN1ObjectIdentifier objIdhash = (ASN1ObjectIdentifier) algseqArray[0];
				if (objIdhash != null) {
					if (objIdhash.getId().equals(AlgConstant.GM_OID_SHA1.GetContent())) {
						SignAlg = "SHA1with";
					} else if (objIdhash.getId().equals(AlgConstant.GM_OID_SHA256.GetContent())) {
						SignAlg = "SHA256With";
					} else if (objIdhash.getId().equals(AlgConstant.GM_OID_SHA512.GetContent())) {
						SignAlg = "SHA512With";
					} else if (objIdhash.getId().equals(AlgConstant.GM_OID_SM3_With_PK.GetContent())) {
						// GM_OID_SM3_With_PK and GM_OID_SM3 both map to "SM3With", so the trees
						// made by the SM2 builders below, which use the former, parse as SM3.
						SignAlg = "SM3With";
					} else if (objIdhash.getId().equals(AlgConstant.GM_OID_SM3.GetContent())) {
						SignAlg = "SM3With";
					} else {
						SignAlg = "";
					}
				}
			}

			DERSequence sourceSeq = (DERSequence) rootarray[2];
			// A two-element content info carries the data in [0] OCTET STRING, which marks the
			// signature as attached. A content info holding only the type OID leaves it detached
			// with an empty source.
			if (sourceSeq.size() == 2) {
				DERTaggedObject dataObject = (DERTaggedObject) sourceSeq.getObjectAt(1);
				DEROctetString derOctetString = (DEROctetString) dataObject.getObject();
				if (derOctetString != null) {
					sourceData = Base64.toBase64String(derOctetString.getOctets());
					isAttach = true;
				}
			}

			DERTaggedObject certStruct = (DERTaggedObject) rootarray[3];
			ASN1Sequence certseq = (ASN1Sequence) certStruct.getObject();
			ASN1Encodable[] CertseqArray = certseq.toArray();

			String certStr = "";
			// 如果证书解析到是SM2 的OID，认为是SM2证书或 在一个数组内
			if (CertseqArray != null && CertseqArray.length == 3 && CertseqArray[0] instanceof ASN1Sequence
					&& CertseqArray[1] instanceof ASN1Sequence && CertseqArray[2] instanceof ASN1BitString) {
				// A SEQUENCE, SEQUENCE, BIT STRING triple is one certificate in itself (signed
				// part, algorithm, signature value), as getInstanceDetach and getInstanceAttach
				// place it under [0], so the whole sequence is encoded.
				byte[] certbuf = certseq.getEncoded();
				certStr = Base64.toBase64String(certbuf);
			} else if (CertseqArray != null && CertseqArray.length > 0 && CertseqArray[0] instanceof ASN1Sequence) {
				// Otherwise the sequence is read as a list of certificates and the first is used,
				// unless the RSA rule below picks the last; when neither branch matches, certStr
				// stays empty.
				ASN1Sequence cert = (ASN1Sequence) CertseqArray[0];

				// SignAlg holds only a hash prefix at this point, so the RSA root OID tells an RSA
				// SignedData.
				if (rootSequence.getObjectAt(0).equals(new ASN1ObjectIdentifier(AlgConstant.GM_OID_RSA_P7_SignedData.GetContent()))) {
					if (CertseqArray.length > 1) {
						// 如果是RSA ， 证书需要放置在第二个数组内
						cert = (ASN1Sequence) CertseqArray[CertseqArray.length - 1];
					}
				}
				byte[] certbuf = cert.getEncoded();
				certStr = Base64.toBase64String(certbuf);
			}

			// The name becomes prefix plus CertParser's algorithm for the chosen certificate, so
			// both the digest OID and the certificate decide it.
			CertParser instance = CertParser.getInstance(certStr);
			SignAlg += instance.getAlgorithm();

			// Only the first signer info is read. Five elements is the PKCS#7 SignerInfo with no
			// attribute sets, and the signature octets are the last of them.
			DERSet signInfos = (DERSet) rootarray[4];
			ASN1Encodable[] signInfoArray = signInfos.toArray();
			ASN1Sequence _seq2 = (ASN1Sequence) signInfoArray[0];
			ASN1Encodable[] seqArray = _seq2.toArray();
			if (seqArray.length != SignInfoArryNum) {
				return null;
			}
			DEROctetString sig = (DEROctetString) seqArray[SignInfoArryNum - 1];
			String signature = Base64.toBase64String(sig.getOctets());
			return new HNCAP7SignStructure(sourceData, certStr, signature, rootSequence, SignAlg, isAttach);

		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Accepts only the SM2 or RSA SignedData root OID and returns null for any other. The name is
	 * built without CertParser by putting the hash prefix in front of "SM2" or "RSA", so a SHA-256
	 * digest OID under the RSA root gives "SHA256WithRSA", and an unknown digest OID clears the
	 * whole name. The expected signer info length is 5 for detached SM2 and 6 for RSA or for any
	 * attached content, and the signature is read from the last of those elements.
	 */
	public static HNCAP7SignStructure HNCAP7AttTimeStampSignStructure(byte[] sigbuf) {
		try {
			ASN1Sequence rootSequence = (ASN1Sequence) ASN1Sequence.fromByteArray(sigbuf);
			ASN1Encodable[] rootarray = rootSequence.toArray();
			if (!(rootarray[0] instanceof ASN1ObjectIdentifier)) {
				return null;
			}

			ASN1ObjectIdentifier objIdeRoot = (ASN1ObjectIdentifier) rootarray[0];
			int SignInfoArryNum = 5;
			String SignAlg = "";
			if (objIdeRoot.getId().equals(AlgConstant.GM_OID_SM2_P7_SignedData.GetContent())) {
				SignInfoArryNum = 5;
				SignAlg = "SM2";
			} else if (objIdeRoot.getId().equals(AlgConstant.GM_OID_RSA_P7_SignedData.GetContent())) {
				SignInfoArryNum = 6;
				SignAlg = "RSA";
			} else {
				return null;
			}
			DERTaggedObject _taggedObject = (DERTaggedObject) rootarray[1];
			DERSequence seq3 = (DERSequence) _taggedObject.getObject();

			rootarray = seq3.toArray();
			if (rootarray.length != 5) {
				return null;
			}

			boolean isAttach = false;

			String sourceData = "";
			DERSet AlgSeq = (DERSet) rootarray[1];
			ASN1Encodable[] AlgArray = AlgSeq.toArray();
			ASN1Sequence Algseq2 = (ASN1Sequence) AlgArray[0];
			ASN1Encodable[] algseqArray = Algseq2.toArray();
			if (algseqArray.length > 0) {
				ASN1ObjectIdentifier objIdhash = (ASN1ObjectIdentifier) algseqArray[0];
				if (objIdhash != null) {
					if (objIdhash.getId().equals(AlgConstant.GM_OID_SHA1.GetContent())) {
						SignAlg = "SHA1with" + SignAlg;
					} else if (objIdhash.getId().equals(AlgConstant.GM_OID_SHA256.GetContent())) {
						SignAlg = "SHA256With" + SignAlg;
					} else if (objIdhash.getId().equals(AlgConstant.GM_OID_SHA512.GetContent())) {
						SignAlg = "SHA512With" + SignAlg;
					} else if (objIdhash.getId().equals(AlgConstant.GM_OID_SM3_With_PK.GetContent())) {
						SignAlg = "SM3With" + SignAlg;
					} else if (objIdhash.getId().equals(AlgConstant.GM_OID_SM3.GetContent())) {
						SignAlg = "SM3With" + SignAlg;
					} else {
						SignAlg = "";
					}
				}
			}

			DERSequence sourceSeq = (DERSequence) rootarray[2];

			if (sourceSeq.size() == 2) {
				DERTaggedObject dataObject = (DERTaggedObject) sourceSeq.getObjectAt(1);
				DEROctetString derOctetString = (DEROctetString) dataObject.getObject();
				if (derOctetString != null) {
					// Attached content raises the expected count to 6 even under the SM2 root, so
					// the signature is then read from index 5.
					SignInfoArryNum = 6;
					sourceData = Base64.toBase64String(derOctetString.getOctets());
					isAttach = true;
				}
			}

			DERTaggedObject certStruct = (DERTaggedObject) rootarray[3];
			ASN1Sequence certseq = (ASN1Sequence) certStruct.getObject();
			ASN1Encodable[] CertseqArray = certseq.toArray();

			String certStr = "";
			// 如果证书解析到是SM2 的OID，认为是SM2证书或 在一个数组内
			if (CertseqArray != null && CertseqArray.length == 3 && CertseqArray[0] instanceof ASN1Sequence
					&& CertseqArray[1] instanceof ASN1Sequence && CertseqArray[2] instanceof ASN1BitString) {
				byte[] certbuf = certseq.getEncoded();
				certStr = Base64.toBase64String(certbuf);
			} else if (CertseqArray != null && CertseqArray.length > 0 && CertseqArray[0] instanceof ASN1Sequence) {// RSA

				ASN1Sequence cert = (ASN1Sequence) CertseqArray[0];

				// The RSA choice here comes from the name built above, not from the root OID, so
				// it applies only while a known digest OID kept "RSA" in SignAlg.
				if (SignAlg.indexOf("RSA") != -1) {
					if (CertseqArray.length > 1) {
						// 如果是RSA ， 证书需要放置在第二个数组内
						cert = (ASN1Sequence) CertseqArray[CertseqArray.length - 1];
					}
				}
				byte[] certbuf = cert.getEncoded();
				certStr = Base64.toBase64String(certbuf);
			}

			DERSet signInfos = (DERSet) rootarray[4];
			ASN1Encodable[] signInfoArray = signInfos.toArray();
			ASN1Sequence _seq2 = (ASN1Sequence) signInfoArray[0];
			ASN1Encodable[] seqArray = _seq2.toArray();
			if (seqArray.length != SignInfoArryNum) {
				return null;
			}
			DEROctetString sig = (DEROctetString) seqArray[SignInfoArryNum - 1];
			String signature = Base64.toBase64String(sig.getOctets());
			return new HNCAP7SignStructure(sourceData, certStr, signature, rootSequence, SignAlg, isAttach);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Builds a detached SM2 SignedData and fixes SignAlg to "SM3withSM2". The signature must
	 * decode as an ASN.1 SEQUENCE; that sequence is re-encoded into the signer info's OCTET
	 * STRING, while the returned signature string is Base64 of the input bytes. The certificate
	 * sits alone under an explicit [0], which getInstanceFromByte recognizes through its
	 * three-element check.
	 */
	public static HNCAP7SignStructure getInstanceDetach(byte[] signature, byte[] certData) {

		try {
			String SignAlg = "SM3withSM2";
			ASN1Sequence sigseq = (ASN1Sequence) ASN1Sequence.fromByteArray(signature);
			// Issuer and serial number for IssuerAndSerialNumber come from this holder, so
			// malformed certificate bytes fail here with IOException before anything is built.
			X509CertificateHolder certholder = new X509CertificateHolder(certData);
			byte[] issuerDnbuf = certholder.getIssuer().getEncoded();
			DLSequence issuerDnSequence = (DLSequence) DLSequence.fromByteArray(issuerDnbuf);
			byte[] certsnbuf = certholder.getSerialNumber().toByteArray();
			ASN1Integer certsn = new ASN1Integer(certsnbuf);
			DLSequence certseq = (DLSequence) DLSequence.fromByteArray(certData);
			DERTaggedObject certStruct = new DERTaggedObject(0, certseq);

			// 签名版本
			final ASN1Integer asn1Integer = new ASN1Integer(1);

			// 签名者IssuerAndSerialNumber
			final DERSequence seq1 = new DERSequence(new ASN1Encodable[] { issuerDnSequence, certsn });

			// 签名算法
			// SM3withSM2
			ASN1ObjectIdentifier _objIde1 = new ASN1ObjectIdentifier(AlgConstant.GM_OID_SM3_With_PK.GetContent());
			DERSequence seq2 = new DERSequence(new ASN1Encodable[] { _objIde1, DERNull.INSTANCE });

			// SM2算法
			ASN1ObjectIdentifier _objIde2 = new ASN1ObjectIdentifier(AlgConstant.GM_OID_SM2_Sign.GetContent());
			DERSequence seq3 = new DERSequence(new ASN1Encodable[] { _objIde2, DERNull.INSTANCE });

			// 签名结果
			DEROctetString octstrSign = new DEROctetString(sigseq.getEncoded());
			// This order matches the five elements both parsers expect, so the signature sits at
			// index 4.
			DERSequence seq = new DERSequence(new ASN1Encodable[] { asn1Integer, seq1, seq2, seq3, octstrSign });
			DERSet signInfos = new DERSet(seq);

			// 版本
			ASN1Integer _asn1integer = new ASN1Integer(1);

			// 摘要算法
			ASN1ObjectIdentifier _objIde4 = new ASN1ObjectIdentifier(AlgConstant.GM_OID_SM3_With_PK.GetContent());

			// The digest set reuses GM_OID_SM3_With_PK, which getInstanceFromByte maps to
			// "SM3With".
			DERSequence seq4 = new DERSequence(new ASN1Encodable[] { _objIde4, DERNull.INSTANCE });
			DERSet _set = new DERSet(seq4);

			// 签名内容
			ASN1ObjectIdentifier _objIde5 = new ASN1ObjectIdentifier(AlgConstant.GM_OID_SM2_P7_Data.GetContent());
			// A content info holding only the type OID is what a parser reads as detached.
			DERSequence seq5 = new DERSequence(new ASN1Encodable[] { _objIde5 });

			// SignedData 结构
			DERSequence seq6 = new DERSequence(new ASN1Encodable[] { _asn1integer, _set, seq5, certStruct, signInfos });
			DERTaggedObject _taggedObject = new DERTaggedObject(0, seq6);

			ASN1ObjectIdentifier _objIdeRoot = new ASN1ObjectIdentifier(AlgConstant.GM_OID_SM2_P7_SignedData.GetContent());
			// The root is a DLSequence, so getEncoded writes it with definite lengths.
			DLSequence rootSequence = new DLSequence(new ASN1Encodable[] { _objIdeRoot, _taggedObject });

			String certStr = Base64.toBase64String(certData);
			String sigData = Base64.toBase64String(signature);
			// An empty source and false isAttach match what getInstanceFromByte reports for this
			// tree.
			return new HNCAP7SignStructure("", certStr, sigData, rootSequence, SignAlg, false);

		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Unlike the SM2 variant, the certificate is put in a one-element list under an implicit [0],
	 * and the raw signature bytes are stored without being parsed. The algorithm, content and root
	 * OIDs are the SHA-256, RSA and PKCS#7 ones.
	 */
	public static HNCAP7SignStructure getInstanceDetachRSA(byte[] signature, byte[] certData) {
		try {
			String SignAlg = "SHA256withRSA";
			X509CertificateHolder certholder = new X509CertificateHolder(certData);
			byte[] issuerDnbuf = certholder.getIssuer().getEncoded();
			DLSequence issuerDnSequence = (DLSequence) DLSequence.fromByteArray(issuerDnbuf);
			byte[] certsnbuf = certholder.getSerialNumber().toByteArray();
			ASN1Integer certsn = new ASN1Integer(certsnbuf);

			DLSequence certseq = (DLSequence) DLSequence.fromByteArray(certData);
			DERSequence certArr = new DERSequence(new ASN1Encodable[] { certseq });
			// With explicit set to false, the [0] tag replaces the SEQUENCE tag of certArr instead
			// of wrapping it.
			DERTaggedObject certStruct = new DERTaggedObject(false, 0, certArr);

			// 签名版本
			final ASN1Integer asn1Integer = new ASN1Integer(1);

			// 签名者IssuerAndSerialNumber
			final DERSequence seq1 = new DERSequence(new ASN1Encodable[] { issuerDnSequence, certsn });

			// 签名算法

			// SHA256
			ASN1ObjectIdentifier _objIde1 = new ASN1ObjectIdentifier(AlgConstant.GM_OID_SHA256.GetContent());
			DERSequence seq2 = new DERSequence(new ASN1Encodable[] { _objIde1, DERNull.INSTANCE });

			// SHA256withRSA
			ASN1ObjectIdentifier _objIde2 = new ASN1ObjectIdentifier(AlgConstant.GM_OID_RSA_SHA256RSA.GetContent());
			DERSequence seq3 = new DERSequence(new ASN1Encodable[] { _objIde2, DERNull.INSTANCE });

			// 签名结果
			DEROctetString octstrSign = new DEROctetString(signature);
			DERSequence seq = new DERSequence(new ASN1Encodable[] { asn1Integer, seq1, seq2, seq3, octstrSign });
			DERSet signInfos = new DERSet(seq);

			// 版本
			ASN1Integer _asn1integer = new ASN1Integer(1);

			// 摘要算法
			ASN1ObjectIdentifier _objIde4 = new ASN1ObjectIdentifier(AlgConstant.GM_OID_SHA256.GetContent());

			DERSequence seq4 = new DERSequence(new ASN1Encodable[] { _objIde4, DERNull.INSTANCE });
			DERSet _set = new DERSet(seq4);

			// 签名内容
			ASN1ObjectIdentifier _objIde5 = new ASN1ObjectIdentifier(AlgConstant.GM_OID_RSA_P7_Data.GetContent());
			DERSequence seq5 = new DERSequence(new ASN1Encodable[] { _objIde5 });

			// SignedData 结构
			DERSequence seq6 = new DERSequence(new ASN1Encodable[] { _asn1integer, _set, seq5, certStruct, signInfos });
			DERTaggedObject _taggedObject = new DERTaggedObject(0, seq6);

			ASN1ObjectIdentifier _objIdeRoot = new ASN1ObjectIdentifier(AlgConstant.GM_OID_RSA_P7_SignedData.GetContent());
			DLSequence rootSequence = new DLSequence(new ASN1Encodable[] { _objIdeRoot, _taggedObject });

			String certStr = Base64.toBase64String(certData);
			String sigData = Base64.toBase64String(signature);
			// The returned signature string encodes the same bytes that were placed in the OCTET
			// STRING.
			return new HNCAP7SignStructure("", certStr, sigData, rootSequence, SignAlg, false);

		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Works like getInstanceDetach, except that the content info also carries the source bytes in
	 * an explicit [0] OCTET STRING. The result then reports Base64 of that source and isAttach
	 * true, which matches getInstanceFromByte's two-element content branch.
	 */
	public static HNCAP7SignStructure getInstanceAttach(byte[] source, byte[] signature, byte[] certData) {

		try {
			String SignAlg = "SM3withSM2";
			ASN1Sequence sigseq = (ASN1Sequence) ASN1Sequence.fromByteArray(signature);
			X509CertificateHolder certholder = new X509CertificateHolder(certData);
			byte[] issuerDnbuf = certholder.getIssuer().getEncoded();
			DLSequence issuerDnSequence = (DLSequence) DLSequence.fromByteArray(issuerDnbuf);
			byte[] certsnbuf = certholder.getSerialNumber().toByteArray();
			ASN1Integer certsn = new ASN1Integer(certsnbuf);
			DLSequence certseq = (DLSequence) DLSequence.fromByteArray(certData);
			DERTaggedObject certStruct = new DERTaggedObject(0, certseq);

			// 签名版本
			final ASN1Integer asn1Integer = new ASN1Integer(1);

			// 签名者IssuerAndSerialNumber
			final DERSequence seq1 = new DERSequence(new ASN1Encodable[] { issuerDnSequence, certsn });

			// 签名算法
			// SM3withSM2
			ASN1ObjectIdentifier _objIde1 = new ASN1ObjectIdentifier(AlgConstant.GM_OID_SM3_With_PK.GetContent());
			DERSequence seq2 = new DERSequence(new ASN1Encodable[] { _objIde1, DERNull.INSTANCE });

			// SM2算法
			ASN1ObjectIdentifier _objIde2 = new ASN1ObjectIdentifier(AlgConstant.GM_OID_SM2_Sign.GetContent());
			DERSequence seq3 = new DERSequence(new ASN1Encodable[] { _objIde2, DERNull.INSTANCE });

			// 签名结果
			DEROctetString octstrSign = new DEROctetString(sigseq.getEncoded());
			DERSequence seq = new DERSequence(new ASN1Encodable[] { asn1Integer, seq1, seq2, seq3, octstrSign });
			DERSet signInfos = new DERSet(seq);

			// 版本
			ASN1Integer _asn1integer = new ASN1Integer(1);

			// 摘要算法
			ASN1ObjectIdentifier _objIde4 = new ASN1ObjectIdentifier(AlgConstant.GM_OID_SM3_With_PK.GetContent());

			DERSequence seq4 = new DERSequence(new ASN1Encodable[] { _objIde4, DERNull.INSTANCE });
			DERSet _set = new DERSet(seq4);

			// 签名内容
			ASN1ObjectIdentifier _objIde5 = new ASN1ObjectIdentifier(AlgConstant.GM_OID_SM2_P7_Data.GetContent());
			DEROctetString dataStr = new DEROctetString(source);
			DERTaggedObject _taggedObjectdata = new DERTaggedObject(0, dataStr);
			DERSequence seq5 = new DERSequence(new ASN1Encodable[] { _objIde5, _taggedObjectdata });

			// SignedData 结构
			DERSequence seq6 = new DERSequence(new ASN1Encodable[] { _asn1integer, _set, seq5, certStruct, signInfos });
			DERTaggedObject _taggedObject = new DERTaggedObject(0, seq6);

			ASN1ObjectIdentifier _objIdeRoot = new ASN1ObjectIdentifier(AlgConstant.GM_OID_SM2_P7_SignedData.GetContent());
			DLSequence rootSequence = new DLSequence(new ASN1Encodable[] { _objIdeRoot, _taggedObject });

			String srcStr = Base64.toBase64String(source);
			String certStr = Base64.toBase64String(certData);
			String sigData = Base64.toBase64String(signature);

			return new HNCAP7SignStructure(srcStr, certStr, sigData, rootSequence, SignAlg, true);

		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the encoding of the stored root, or null when there is none or encoding fails; a
	 * parsed instance re-encodes its parsed objects rather than returning the original buffer.
	 */
	public byte[] getEncoded() {
		if (this.rootSequence != null) {
			try {
				return this.rootSequence.getEncoded();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
