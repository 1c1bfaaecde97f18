/*
 * Reads a certificate file named by the first argument and prints the parser's summary, then a few
 * fields chosen by numeric code. When a second argument names a PKCS#7 file, it parses that file
 * with getInstanceFromByte. If that returns null, it tries HNCAP7AttTimeStampSignStructure
 * instead. It then prints the algorithm, attachment flag, decoded content and signer subject.
 */
import com.hc.pojo.CertParser;
import com.hc.util.HNCAP7SignStructure;

import org.bouncycastle.util.encoders.Base64;

import java.nio.file.Files;
import java.nio.file.Paths;

/** Prints a certificate's summary and details and, given one, a PKCS#7 SignedData's algorithm, content and signer. */
public class Example {

    public static void main(String[] args) throws Exception {
        CertParser cert = CertParser.getInstance(Files.readAllBytes(Paths.get(args[0])));
        System.out.println(cert);
        // As CertParserTest asserts, code 0x02 gives the serial as uppercase hex and 0x06 gives
        // "start to end" in yyyy-MM-dd HH:mm:ss form. Codes 0x31, 0x32 and 0x33 give the CN, O and
        // OU values.
        System.out.println("serial:   " + cert.getCertInfo(0x02));
        System.out.println("validity: " + cert.getCertInfo(0x06));
        System.out.println("subject:  CN=" + cert.getCertInfo(0x31) + " O=" + cert.getCertInfo(0x32) + " OU=" + cert.getCertInfo(0x33));
        if (args.length > 1) {
            byte[] p7buf = Files.readAllBytes(Paths.get(args[1]));
            HNCAP7SignStructure p7 = HNCAP7SignStructure.getInstanceFromByte(p7buf);
            // getInstanceFromByte returns null for signer infos that carry signed attributes, so
            // the second parser is needed to read those structures.
            if (p7 == null) {
                p7 = HNCAP7SignStructure.HNCAP7AttTimeStampSignStructure(p7buf);
            }
            System.out.println("p7 algorithm: " + p7.getStrSigAlg());
            System.out.println("p7 attached:  " + p7.isAttach());
            // getSrcStr is the Base64 of the embedded content and "" for a detached structure, so
            // a detached file prints an empty content line.
            System.out.println("p7 content:   " + new String(Base64.decode(p7.getSrcStr())));
            // getCertStr is the signer certificate in Base64, a form
            // CertParser.getInstance(String) accepts.
            System.out.println("p7 signer:    " + CertParser.getInstance(p7.getCertStr()).getSubject());
        }
    }
}
