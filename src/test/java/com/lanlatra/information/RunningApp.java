/*
 * Builds a full app for each test and gives the tests their hooks: native modules looked up by
 * name, the events sent to JS, promises to wait on, and a way to pump the main looper. The
 * constructor's order matters. Context creation is marked as started before MainActivity is set
 * up, the recording context gets its CatalystInstance before modules are built against it, and it
 * becomes the manager's current context before onHostResume. Each test calls destroy to tear the
 * activity down.
 */
package com.lanlatra.information;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import com.facebook.react.NativeModuleRegistryBuilder;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.NativeModuleRegistry;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.queue.MessageQueueThread;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The app started as Android starts it (launcher intent, MainApplication, MainActivity), with the JS side
 * played here: React Native's JS engine is native code that can't load on the JVM, so context creation is
 * skipped and a ReactApplicationContext whose JS modules record each call is installed as the running one.
 * The native modules are built from the app's own ReactNativeHost packages, as React Native builds them.
 */
final class RunningApp {
  final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
  final ReactInstanceManager manager = app.getReactNativeHost().getReactInstanceManager();
  final ActivityController<MainActivity> controller;
  final MainActivity activity;
  final ReactApplicationContext context = new ReactApplicationContext(app);
  final NativeModuleRegistry modules;
  /** Each JS-module call: module simple name, method, then its arguments. */
  final List<Object[]> jsCalls = Collections.synchronizedList(new ArrayList<>());

  RunningApp() throws Exception {
    // Setting this flag keeps MainActivity's setup from starting the manager's own context
    // creation.
    field("mHasStartedCreatingInitialContext").set(manager, true);
    Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
    activity = controller.get();
    context.initializeWithInstance(proxy(CatalystInstance.class, (m, args) -> {
      switch (m) {
        // Every queue the context asks for runs its work at once on the calling thread.
        case "getReactQueueConfiguration": return proxy(ReactQueueConfiguration.class, (n, a) -> immediateQueue());
        case "getJSModule": return jsModule((Class<?>) args[0]);
        default: return null;
      }
    }));
    // The modules are built from MainApplication's packages, in their order, so names resolve as
    // they do in the app.
    NativeModuleRegistryBuilder builder = new NativeModuleRegistryBuilder(context, manager);
    for (ReactPackage reactPackage : manager.getPackages()) {
      builder.processPackage(reactPackage);
    }
    modules = builder.build();
    // Installed so that code asking the instance manager for its current context gets this one.
    field("mCurrentReactContext").set(manager, context);
    // Resuming with the activity gives the modules a current activity and a resumed host, which
    // PushReceiverTest later pauses.
    context.onHostResume(activity);
  }

  @SuppressWarnings("unchecked")
  <T extends NativeModule> T module(String name) {
    return (T) modules.getModule(name);
  }

  /** The payloads of RCTDeviceEventEmitter.emit(event, payload) so far. */
  List<Object> emitted(String event) {
    List<Object> out = new ArrayList<>();
    synchronized (jsCalls) {
      for (Object[] c : jsCalls) {
        // c[1] is the method and c[2] the event name. A call emit("dismiss", x) is recorded as
        // {"RCTDeviceEventEmitter", "emit", "dismiss", x}, and x is collected.
        if (c[1].equals("emit") && c[2].equals(event)) out.add(c[3]);
      }
    }
    return out;
  }

  void destroy() {
    controller.pause().stop().destroy();
  }

  /** A JS promise: what the native side resolves it with (reject needs native code and is not played). */
  static final class JsPromise {
    final CompletableFuture<Object> result = new CompletableFuture<>();
    /**
     * The resolve callback completes the future with its first argument. No reject callback is
     * given.
     */
    final PromiseImpl promise = new PromiseImpl(a -> result.complete(a[0]), null);

    Object get() throws Exception {
      return result.get(60, TimeUnit.SECONDS);
    }
  }

  /** Runs the main looper until done holds or 20 s pass. */
  static void loopUntil(BooleanSupplier done) throws InterruptedException {
    // Each pass moves the looper clock forward 100 ms and sleeps 10 ms so background threads can
    // run, until done holds or the 20 s wall-clock deadline passes.
    for (long end = System.currentTimeMillis() + 20_000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
      shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
      Thread.sleep(10);
    }
  }

  private Object jsModule(Class<?> type) {
    return proxy(type, (m, args) -> {
      // Two slots hold the type name and the method, followed by the arguments. A proxy passes
      // null args for a method with no parameters.
      Object[] call = new Object[2 + (args == null ? 0 : args.length)];
      call[0] = type.getSimpleName();
      call[1] = m;
      if (args != null) System.arraycopy(args, 0, call, 2, args.length);
      jsCalls.add(call);
      return null;
    });
  }

  private static MessageQueueThread immediateQueue() {
    return proxy(MessageQueueThread.class, (m, args) -> {
      switch (m) {
        case "runOnQueue": ((Runnable) args[0]).run(); return true;
        // The callable runs at once, so the returned future is already complete.
        case "callOnQueue": FutureTask<?> f = new FutureTask<>((java.util.concurrent.Callable<?>) args[0]); f.run(); return f;
        case "isOnThread": return true;
        default: return null;
      }
    });
  }

  interface Handler {
    Object call(String method, Object[] args) throws Exception;
  }

  @SuppressWarnings("unchecked")
  private static <T> T proxy(Class<T> type, Handler handler) {
    return (T) Proxy.newProxyInstance(RunningApp.class.getClassLoader(), new Class<?>[] {type}, (p, m, args) -> {
      switch (m.getName()) {
        // Identity is used, so a proxy equals only itself and hashes consistently as a map key.
        case "hashCode": return System.identityHashCode(p);
        case "equals": return p == args[0];
        case "toString": return type.getSimpleName();
        default:
          Object r = handler.call(m.getName(), args);
          // A proxy returning null for a primitive boolean method would throw on unboxing, so
          // unhandled boolean calls answer false.
          return r == null && m.getReturnType() == boolean.class ? false : r;
      }
    });
  }

  private static Field field(String name) throws NoSuchFieldException {
    // These fields are private to ReactInstanceManager, so they are reached by reflection.
    Field f = ReactInstanceManager.class.getDeclaredField(name);
    f.setAccessible(true);
    return f;
  }
}
