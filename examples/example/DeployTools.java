/*
 * Builds a one-component server components document, writes it to an XML file and parses it back
 * into a second document to print the fields. It then writes a small jar whose data source alias
 * descriptor holds a placeholder. A library updater fills in the placeholder from properties, and
 * the code reads the result from the updated copy.
 */
package example;

import com.sap.engine.deploy.manager.component.ComponentInfo;
import com.sap.engine.deploy.manager.component.LibraryUpdater;
import com.sap.engine.deploy.manager.component.SComponentsXmlDocument;
import com.sap.engine.lib.xml.StandardDOMParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * The server components XML written to a file and read back, and the data source alias
 * substitution on a small archive.
 */
public class DeployTools {

  public static void main(String[] args) throws Exception {
    File dir = Files.createTempDirectory("deploy").toFile();
    ComponentInfo component = new ComponentInfo();
    component.setName("tc~example~lib");
    component.setFileName("example.sda");
    component.setActoinType(ComponentInfo.DEPLOY_ACTION);
    component.setCompType("library");
    SComponentsXmlDocument document = new SComponentsXmlDocument();
    document.setComponents(new ComponentInfo[] {component});
    File xml = new File(dir, "components.xml");
    // A transformer with no stylesheet copies the DOM built from the document's fields into the
    // file unchanged.
    TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document.loadDocumentFromFields()), new StreamResult(xml));
    System.out.println("written: " + new String(Files.readAllBytes(xml.toPath()), "UTF-8"));
    SComponentsXmlDocument read = new SComponentsXmlDocument();
    read.loadFieldsFromDocument(new StandardDOMParser().parse(xml.getPath()));
    // Index 0 is safe only because exactly one component was written.
    ComponentInfo back = read.getComponemnts()[0];
    System.out.println("read back: " + back.getName() + ", " + back.getFileName() + ", " + back.getActionType() + ", " + back.getCompType());

    File archive = new File(dir, "library.jar");
    ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive));
    zip.putNextEntry(new ZipEntry("server/descriptors/data-source-aliases.xml"));
    zip.write("<data-source-aliases><alias>${SYSTEM_DS}</alias></data-source-aliases>".getBytes("UTF-8"));
    zip.close();
    Properties values = new Properties();
    // The key is the placeholder's name without the ${} around it.
    values.setProperty("SYSTEM_DS", "jdbc/SAPSR3DB");
    LibraryUpdater updater = new LibraryUpdater();
    updater.setSubstitutions(values);
    // The returned path, not the requested output name, is opened next, so the code reads the file
    // the updater actually produced.
    String updated = updater.checkSubstitutions(archive.getPath(), new File(dir, "library-updated.jar").getPath());
    ZipFile result = new ZipFile(updated);
    InputStream in = result.getInputStream(result.getEntry("server/descriptors/data-source-aliases.xml"));
    // A single read into 1024 bytes is enough only because the entry is one short line.
    byte[] bytes = new byte[1024];
    int count = in.read(bytes);
    System.out.println("substituted: " + new String(bytes, 0, count, "UTF-8"));
    result.close();
  }
}
