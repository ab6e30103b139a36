package example;

import com.sap.engine.boot.FileClassLoader;
import com.sap.engine.boot.ModificationFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import javax.tools.ToolProvider;

/**
 * Class coverage as the engine's loaders do it: a small class compiled into a jar, loaded through
 * the engine's jar-directory class loader with an include filter, a method called twice, then the
 * counted methods printed.
 */
public class Coverage {

  public static void main(String[] args) throws Exception {
    File dir = Files.createTempDirectory("coverage").toFile();
    File source = new File(dir, "sample/Greeter.java");
    source.getParentFile().mkdirs();
    Files.write(source.toPath(), ("package sample; public class Greeter implements Runnable {"
        + " public void run() { System.out.println(\"hello\"); } }").getBytes("UTF-8"));
    // The class file is written under dir as sample/Greeter.class, the path read back when
    // building the jar.
    ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.getPath(), source.getPath());
    File jars = new File(dir, "jars");
    jars.mkdirs();
    JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(jars, "sample.jar")));
    // The entry name must match the package path, or the loader will not find sample.Greeter.
    jar.putNextEntry(new JarEntry("sample/Greeter.class"));
    jar.write(Files.readAllBytes(new File(dir, "sample/Greeter.class").toPath()));
    jar.close();

    // What StartFrame does with ../coverage.runtime.filter.properties.
    Properties filter = new Properties();
    // ModificationFactory.init runs before the loader is built, so the class is loaded under this
    // include filter; the pattern matches classes of package sample.
    filter.setProperty("include.1", "sample.*");
    ModificationFactory.init(filter, true);

    FileClassLoader loader = new FileClassLoader(Coverage.class.getClassLoader(), "example");
    loader.addJars(loader.getJarFiles(jars.getPath()));
    // The cast works because Runnable comes from the parent loader, so Greeter in the new loader
    // implements the same interface.
    Runnable greeter = (Runnable) loader.loadClass("sample.Greeter").getDeclaredConstructor().newInstance();
    // Two calls, so the printed counts reflect more than one call.
    greeter.run();
    greeter.run();
    System.out.print(ModificationFactory.nameTree.toXml());
  }
}
