/*
 * Checks OssModule's uploads against OssStandIn, an in-JVM object server set as the JVM proxy, so
 * requests for the storage host end up in its objects map. Before each test, startInit must create
 * MainActivity.oss, and user id 42 is saved through OssModule; that id appears in every object
 * key. The tests check the services startInit sets up, the keys and URLs for files, images and a
 * picked picture, and that a refusing server gives null.
 */
package com.lanlatra.information;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import com.alibaba.fastjson.JSON;
import com.facebook.react.bridge.Promise;
import com.lanlatra.information.oss.OssModule;
import com.lanlatra.information.route.RouteModule;
import com.liulishuo.filedownloader.util.FileDownloadHelper;
import com.orhanobut.hawk.Hawk;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.function.BiConsumer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import ossstandin.OssStandIn;

/** RouteModule.startInit, then OssModule's uploads against the OSS stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class OssTest {
  /**
   * Stored objects are keyed by this bucket name followed by the object key.
   */
  private static final String BUCKET = "xprinter-private/";
  /**
   * Each returned URL is this prefix plus the object key, so stripping the prefix gives the key to
   * look up.
   */
  private static final String URL = "http://img.uploads.example/";
  private OssStandIn ossServer;
  private RunningApp running;
  private OssModule ossModule;

  @Before
  public void start() throws Exception {
    ossServer = new OssStandIn("oss-cn-shenzhen.aliyuncs.com");
    ossServer.useAsJvmProxy();
    running = new RunningApp();
    // The field is static and outlives a test, so it is cleared to make the assertNotNull below
    // prove that this startInit created the client.
    MainActivity.oss = null;
    ((RouteModule) running.module("RouteModule")).startInit();
    ossModule = running.module("OssModule");
    ossModule.saveUserId(42);
  }

  @After
  public void stop() throws Exception {
    running.destroy();
    ossServer.close();
  }

  /**
   * Calls an OssModule method with a promise and blocks for up to 60 s on the value it resolves
   * with. The multi-upload methods take a JSON array of paths.
   */
  private static String upload(BiConsumer<String, Promise> method, String argument) throws Exception {
    RunningApp.JsPromise promise = new RunningApp.JsPromise();
    method.accept(argument, promise.promise);
    return (String) promise.get();
  }

  @Test
  public void startInitSetsUpServicesWithTbsLicenceRefused() throws Exception {
    assertNotNull(MainActivity.oss);
    assertNotNull(FileDownloadHelper.getAppContext());
    assertTrue(Hawk.isBuilt());
    assertEquals(Integer.valueOf(42), Hawk.get("user_id"));
    Field engineResult = MainActivity.class.getDeclaredField("engineResult");
    engineResult.setAccessible(true);
    // A nonzero engineResult is what this test takes as the refused licence.
    assertNotEquals(0, engineResult.get(running.activity));
  }

  @Test
  public void uploadsStoreObjectsAndResolveTheirUrls() throws Exception {
    File dir = Files.createTempDirectory("docs").toFile();
    File report = new File(dir, "report.pdf");
    File notes = new File(dir, "notes.txt");
    Files.write(report.toPath(), "%PDF report".getBytes("UTF-8"));
    Files.write(notes.toPath(), "notes".getBytes("UTF-8"));
    String files = upload(ossModule::uploadMutipleFile, JSON.toJSONString(Arrays.asList(report.getPath(), notes.getPath())));
    // A file keeps its name under file/user-flow/prod/ and the user id, so report.pdf for user 42
    // becomes file/user-flow/prod/42/report.pdf.
    String reportKey = "file/user-flow/prod/42/report.pdf";
    String notesKey = "file/user-flow/prod/42/notes.txt";
    // The URLs are compared as sets because the two uploads may finish in either order.
    assertEquals(new HashSet<>(Arrays.asList(URL + reportKey, URL + notesKey)),
        new HashSet<>(JSON.parseArray(files, String.class)));
    assertArrayEquals(Files.readAllBytes(report.toPath()), ossServer.objects.get(BUCKET + reportKey));
    assertArrayEquals(Files.readAllBytes(notes.toPath()), ossServer.objects.get(BUCKET + notesKey));

    List<String> images = JSON.parseArray(upload(ossModule::uploadMutipleImg,
        JSON.toJSONString(Collections.nCopies(10, notes.getPath()))), String.class);
    // Ten uploads of the same path must still give ten distinct keys, each a generated .png name
    // under img/user-banner/prod/42/, and each object holds the source bytes.
    assertEquals(10, new HashSet<>(images).size());
    for (String image : images) {
      assertTrue(image, image.matches(URL + "img/user-banner/prod/42/[^/]+\\.png"));
      assertArrayEquals(Files.readAllBytes(notes.toPath()), ossServer.objects.get(BUCKET + image.substring(URL.length())));
    }

    File picture = new File(running.app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "photo.png");
    Files.write(picture.toPath(), new byte[] {1, 2, 3});
    // photo.png is placed in the Pictures folder before a file: Uri with that last segment is
    // uploaded, and its three bytes must be stored.
    String single = upload(ossModule::uploadSingleImg, "file:///picked/photo.png");
    assertArrayEquals(new byte[] {1, 2, 3}, ossServer.objects.get(BUCKET + single.substring(URL.length())));
  }

  @Test
  public void refusedUploadsResolveNull() throws Exception {
    // When the server refuses, the promise resolves with null rather than rejecting, since
    // JsPromise sees only resolves, and nothing is stored.
    ossServer.refusing = true;
    File file = Files.createTempFile("report", ".pdf").toFile();
    Files.write(file.toPath(), "%PDF report".getBytes("UTF-8"));
    assertNull(upload(ossModule::uploadMutipleFile, "[\"" + file.getPath() + "\"]"));
    assertTrue(ossServer.objects.isEmpty());
  }
}
