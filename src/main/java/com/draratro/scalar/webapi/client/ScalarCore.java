/*
 * Connects an app to a device's web API. fetchSupportedServices or fetchSpecifiedService downloads
 * the device description from the URL given to setDeviceDescriptionUrl, parses it into a
 * DeviceInfo, and stores the device's base URL. It then creates one service object by reflection
 * for each service that both the app and the device support. Later calls look those objects up by
 * class in the shared services set, and their requests go through reqListener to one
 * RequestManager. Callers must set the description URL before any fetch, and the base URL must be
 * stored before any service is created.
 */
package com.draratro.scalar.webapi.client;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class ScalarCore
{
  private static final String TAG = ScalarCore.class.getSimpleName();

  private static final int DD_FETCHING_TIMEOUT = 20000;

  /**
   * Filled once per process by the first constructor, from ApiFinder, and shared by every
   * ScalarCore after that.
   */
  private static List sScalarLibClasses = null;

  final RequestManager mRequestManager;

  /**
   * Service definitions the app registered in the constructor; only these can ever be matched or
   * instantiated.
   */
  private final Set appServices = new HashSet();

  /**
   * Registered definitions the device also supports. instantiateServices only adds to this set, so
   * matches from earlier calls stay in it.
   */
  private final Set matchedServices = new HashSet();

  /**
   * Live service instances, at most one per class. Code that reads or changes this set locks on
   * it.
   */
  private final Set services = new HashSet();

  private String baseUrl;

  private String ddUrl;

  /**
   * Adapter handed to every service constructor so that services send their requests through this
   * core's RequestManager.
   */
  private final RequestListener reqListener = new RequestListener()
  {
    public int addAsyncRequest(RequestInfo info) {
      return mRequestManager.addAsyncRequest(info);
    }

    public void cancelRequest(int requestId) {
      mRequestManager.cancel(requestId);
    }

    public JSONObject execSynchronously(RequestInfo info) throws ScalarException
    {
      return mRequestManager.executeSynchronously(info);
    }
  };

  public ScalarCore(Context context, CallbackReceiver receiver, Collection serviceDefinitions)
  {
    this(context, receiver, serviceDefinitions, 3);
  }

  /**
   * maxRequests is passed on to RequestManager and must be at least 1. Each element of
   * serviceDefinitions must be a BaseServiceDefinition, or the cast in the loop throws
   * ClassCastException.
   */
  public ScalarCore(Context context, CallbackReceiver receiver, Collection serviceDefinitions, int maxRequests)
  {
    if ((context == null) || (serviceDefinitions == null) || (receiver == null) || (maxRequests < 1)) {
      throw new IllegalArgumentException();
    }

    mRequestManager = new RequestManager(context, receiver, maxRequests);
    Iterator iterator = serviceDefinitions.iterator();
    while (iterator.hasNext()) {
      BaseServiceDefinition definition = (BaseServiceDefinition)iterator.next();
      appServices.add(definition);
    }

    HttpClient.applyNonProxyHosts();

    // The class-name list is loaded only when no earlier instance has loaded it. An IOException
    // becomes an unchecked RuntimeException, so construction fails.
    if (sScalarLibClasses == null)
      try {
        sScalarLibClasses = ApiFinder.findScalarLibClassNames(context);
      } catch (IOException e) {
        throw new RuntimeException("Failed to get class names");
      }
  }

  /**
   * Reports the failure from a fresh thread, so the listener never runs on the caller's stack.
   * This matches the fetch methods, which also report from background threads.
   */
  private void callOnFailureOnNewThread(final int code, final BaseListener listener)
  {
    new Thread()
    {
      public void run() {
        listener.onFailure(code);
      }
    }
    .start();
  }

  /**
   * Only SocketTimeoutError gives -3. Every other response, ApplicationException included, falls
   * through to -1.
   */
  static int createCodeFromHttpResponse(HttpResponse response)
  {
    int code = -1;
    switch (response) {
    case SocketTimeoutError:
      code = -3;
    }

    return code;
  }

  /**
   * Returns null unless the top tag is named "root" and has a "device" child. Missing children
   * below that come back as NULL_TAG, whose body is "" and whose child lists are empty. So a
   * device tag with no X_ScalarWebAPI_DeviceInfo child still builds a DeviceInfo, but no version,
   * base URL or service list is set on it.
   */
  private static DeviceInfo createDeviceInfo(XMLTagItem item) {
    DeviceInfo deviceInfo = null;
    if ("root".equals(item.getName())) {
      item = item.getChild("device");
      if (XMLTagItem.NULL_TAG != item) {
        DeviceInfo.Builder builder = new DeviceInfo.Builder();

        item = item.getChild("X_ScalarWebAPI_DeviceInfo");
        if (XMLTagItem.NULL_TAG != item) {
          ArrayList serviceTypes = new ArrayList();
          Iterator iterator = item.getChild("X_ScalarWebAPI_ServiceList").getChildList("X_ScalarWebAPI_ServiceType").iterator();

          while (iterator.hasNext()) {
            serviceTypes.add(((XMLTagItem)iterator.next()).getBody());
          }

          builder.setScalarVersion(item.getChild("X_ScalarWebAPI_Version").getBody()).setScalarBaseUrl(item.getChild("X_ScalarWebAPI_BaseURL").getBody()).setScalarServiceList(serviceTypes);
        }

        deviceInfo = builder.build();
      }
    }

    return deviceInfo;
  }

  /**
   * Holds the services lock for the whole replace, and getServiceInstance takes the same lock
   * again, which Java allows because monitors are reentrant. The service class needs a public
   * (String, RequestListener) constructor. Reflection failures are logged and rethrown as
   * NoSuchServiceException. The IllegalStateException for an empty base URL is not caught here and
   * reaches the caller.
   */
  private AbstractRootService createServiceInstance(Class serviceClass)
    throws NoSuchServiceException
  {
    synchronized (services) {
      try {
        ScalarLogger.i(TAG, "New service instance of " + serviceClass.getSimpleName());
        if (TextUtils.isEmpty(baseUrl)) {
          throw new IllegalStateException("base Url is not fetched");
        }

        AbstractRootService service = (AbstractRootService)serviceClass.getConstructor(new Class[] { String.class, RequestListener.class }).newInstance(new Object[] { baseUrl, reqListener });
        try
        {
          // Replaces the first stored instance of this class, so the set keeps one object per
          // service class.
          services.remove(getServiceInstance(serviceClass));
          ScalarLogger.v(TAG, "Remove previous " + serviceClass.getSimpleName() + " service object");
        } catch (UnsupportedException e) {
          ScalarLogger.v(TAG, "Brand new service object.");
        }

        services.add(service);
        return service;
      }
      catch (InstantiationException e)
      {
        ScalarLogger.stackTrace(e);
      } catch (IllegalAccessException e) {
        ScalarLogger.stackTrace(e);
      } catch (ClassCastException e) {
        ScalarLogger.stackTrace(e);
      } catch (NoSuchMethodException e) {
        ScalarLogger.stackTrace(e);
      } catch (IllegalArgumentException e) {
        ScalarLogger.stackTrace(e);
      } catch (SecurityException e) {
        ScalarLogger.stackTrace(e);
      } catch (InvocationTargetException e) {
        ScalarLogger.stackTrace(e);
      }

      throw new NoSuchServiceException();
    }
  }

  /**
   * An empty description URL is reported as an HttpException with ApplicationException, which
   * createCodeFromHttpResponse turns into -1. The body is fetched with DD_FETCHING_TIMEOUT and
   * parsed. A parse failure gives NULL_TAG, which createDeviceInfo turns into null.
   */
  final DeviceInfo fetchDeviceInfo() throws HttpException
  {
    if (TextUtils.isEmpty(ddUrl))
    {
      HttpException exception = new HttpException();
      exception.setResponse(HttpResponse.ApplicationException);
      throw exception;
    }

    XMLTagItem root = XMLParser.parseXML(new HttpClient().httpGet(ddUrl, DD_FETCHING_TIMEOUT));
    return createDeviceInfo(root);
  }

  /**
   * Returns null until a constructor has loaded the list.
   */
  static List getScalarClassNames()
  {
    return sScalarLibClasses;
  }

  /**
   * Only runs after a base URL is stored. A definition the device lists but whose class cannot be
   * built is logged and skipped, and the listener still gets onCompleted.
   */
  final void instantiateServices(Collection deviceSupportedServices, SimpleListener listener) {
    Iterator iterator = appServices.iterator();
    while (iterator.hasNext()) {
      BaseServiceDefinition definition = (BaseServiceDefinition)iterator.next();
      if (deviceSupportedServices.contains(definition.getValue())) {
        matchedServices.add(definition);
      }
    }

    synchronized (matchedServices)
    {
      iterator = matchedServices.iterator();
      while (iterator.hasNext()) {
        BaseServiceDefinition definition = (BaseServiceDefinition)iterator.next();
        try
        {
          createServiceInstance(definition.getServiceClass().asSubclass(AbstractRootService.class));
        } catch (NoSuchServiceException e) {
          ScalarLogger.e(TAG, definition.getValue() + " is not implemented");
        }
      }
    }

    listener.onCompleted();
  }

  /**
   * Stores the base URL first, even when the service is then rejected. The service is built only
   * if the device lists it and the app registered it. The definition is not added to
   * matchedServices, so getAvailableServices does not report it.
   */
  final void instantiateSpecifiedService(BaseServiceDefinition definition, String baseUrl, Collection deviceSupportedServices, SimpleListener listener)
  {
    setBaseUrl(baseUrl);
    if ((deviceSupportedServices.contains(definition.getValue())) && (appServices.contains(definition)))
      try
      {
        createServiceInstance(definition.getServiceClass().asSubclass(AbstractRootService.class));

        listener.onCompleted();
      } catch (NoSuchServiceException e) {
        ScalarLogger.e(TAG, definition.getValue() + " is not implemented");

        listener.onFailure(ResultCode.NoSuchService);
      }
    else
      listener.onFailure(ResultCode.NoSuchService);
  }

  // Stores the base URL without a trailing slash.
  final void setBaseUrl(String baseUrl)
  {
    // Only one trailing slash is removed: "a/b/" becomes "a/b", and "a//" becomes "a/".
    if (baseUrl.endsWith("/"))
      this.baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
    else
      this.baseUrl = baseUrl;
  }

  public void cancel(int requestId)
  {
    mRequestManager.cancel(requestId);
  }

  public void cancelAll()
  {
    mRequestManager.cancelAllAsyncTasks();
  }

  /**
   * Removes only the instances. matchedServices is kept, so getAvailableServices still lists
   * services whose lookups now fail.
   */
  public void clearServices()
  {
    synchronized (services) {
      services.clear();
    }
  }

  /**
   * A class that is not an AbstractRootService throws right away on the caller's thread. A missing
   * instance is reported to the listener as -6 from a new thread.
   */
  public void fetchMethodTypes(Class serviceClass, String version, AbstractVersionService.MethodTypesListener listener)
  {
    if (!AbstractRootService.class.isAssignableFrom(serviceClass)) {
      throw new IllegalArgumentException("The input Class argument is not assignable.");
    }

    try
    {
      getServiceInstance(serviceClass).fetchMethodTypes(version, listener);
    } catch (UnsupportedException e) {
      ScalarLogger.stackTrace(e);

      callOnFailureOnNewThread(-6, listener);
    }
  }

  /**
   * Runs entirely on a background thread. The service list is copied into a HashSet so the
   * contains checks are hash lookups.
   */
  public void fetchSpecifiedService(final BaseServiceDefinition definition, final SimpleListener listener)
  {
    new Thread()
    {
      public void run()
      {
        DeviceInfo deviceInfo;
        try
        {
          deviceInfo = fetchDeviceInfo();
        } catch (HttpException e) {
          listener.onFailure(ScalarCore.createCodeFromHttpResponse(e.getResponse()));

          return;
        }
        if (deviceInfo == null)
          listener.onFailure(ResultCode.Error);
        else
          instantiateSpecifiedService(definition, deviceInfo.scalarBaseUrl, new HashSet(deviceInfo.scalarServiceList), listener);
      }
    }
    .start();
  }

  /**
   * Like fetchSpecifiedService, but it stores the base URL itself and then builds every service
   * that matches.
   */
  public void fetchSupportedServices(final SimpleListener listener)
  {
    new Thread()
    {
      public void run()
      {
        DeviceInfo deviceInfo;
        try
        {
          deviceInfo = fetchDeviceInfo();
        } catch (HttpException e) {
          listener.onFailure(ScalarCore.createCodeFromHttpResponse(e.getResponse()));

          return;
        }
        if (deviceInfo != null) {
          setBaseUrl(deviceInfo.scalarBaseUrl);

          HashSet serviceNames = new HashSet();
          Iterator iterator = deviceInfo.scalarServiceList.iterator();
          while (iterator.hasNext()) {
            String serviceName = (String)iterator.next();
            serviceNames.add(serviceName);
          }
          instantiateServices(serviceNames, listener);
        } else {
          listener.onFailure(ResultCode.Error); }
      }
    }
    .start();
  }

  /**
   * The service receives this core itself, not just the listener. A missing instance is reported
   * as -6 on a new thread.
   */
  public void fetchVersions(Class serviceClass, SimpleListener listener) {
    if (!AbstractRootService.class.isAssignableFrom(serviceClass)) {
      throw new IllegalArgumentException("The input Class argument is not assignable.");
    }
    try
    {
      getServiceInstance(serviceClass).fetchVersions(this, listener);
    } catch (UnsupportedException e) {
      ScalarLogger.stackTrace(e);

      callOnFailureOnNewThread(-6, listener);
    }
  }

  public Set getAvailableServices()
  {
    // Returns a copy, so callers cannot change the stored set.
    return new HashSet(matchedServices);
  }

  public CallbackReceiver getDefaultReceiver()
  {
    return mRequestManager.getDefaultReceiver();
  }

  /**
   * With no stored instance this returns an empty set, without logging.
   */
  public Set getMethodTypes(Class serviceClass, String version)
  {
    Set methodTypes;
    if (!AbstractRootService.class.isAssignableFrom(serviceClass)) {
      throw new IllegalArgumentException("The input Class argument is not assignable.");
    }

    try
    {
      methodTypes = getServiceInstance(serviceClass).getMethodTypes(version);
    } catch (UnsupportedException e) {
      methodTypes = new HashSet();
    }
    return methodTypes;
  }

  public Set getRawMethodTypes(Class serviceClass, String version) {
    Set rawMethodTypes;
    if (!AbstractRootService.class.isAssignableFrom(serviceClass)) {
      throw new IllegalArgumentException("The input Class argument is not assignable.");
    }

    try
    {
      rawMethodTypes = getServiceInstance(serviceClass).getRawMethodTypes(version);
    } catch (UnsupportedException e) {
      rawMethodTypes = new HashSet();
    }
    return rawMethodTypes;
  }

  RequestListener getRequester()
  {
    return reqListener;
  }

  /**
   * Matches with isInstance, so an instance of a subclass also satisfies the lookup. The lookup
   * throws UnsupportedException when nothing matches.
   */
  AbstractRootService getServiceInstance(Class serviceClass)
    throws UnsupportedException
  {
    synchronized (services) {
      Iterator iterator = services.iterator();
      while (iterator.hasNext()) {
        AbstractRootService service = (AbstractRootService)iterator.next();
        if (serviceClass.isInstance(service)) {
          return service;
        }
      }
    }

    throw new UnsupportedException();
  }

  public String getSessionID()
  {
    return mRequestManager.getSessionID();
  }

  public Set getVersions(Class serviceClass)
  {
    Set versions;
    if (!AbstractRootService.class.isAssignableFrom(serviceClass)) {
      throw new IllegalArgumentException("The input Class argument is not assignable.");
    }

    try
    {
      versions = getServiceInstance(serviceClass).getVersions();
    } catch (UnsupportedException e) {
      ScalarLogger.stackTrace(e);

      versions = new HashSet();
    }
    return versions;
  }

  public void release()
  {
    mRequestManager.release();
  }

  /**
   * Must be called before fetchSupportedServices or fetchSpecifiedService, otherwise
   * fetchDeviceInfo fails.
   */
  public void setDeviceDescriptionUrl(String ddUrl)
  {
    if (TextUtils.isEmpty(ddUrl)) {
      throw new IllegalArgumentException();
    }
    this.ddUrl = ddUrl;
  }

  /**
   * The base URL is stored on the caller's thread before the worker starts, so instantiateServices
   * already sees it.
   */
  public void storeAvailableServices(String baseUrl, final Collection deviceSupportedServices, final SimpleListener listener)
  {
    setBaseUrl(baseUrl);

    new Thread()
    {
      public void run()
      {
        instantiateServices(deviceSupportedServices, listener);
      }
    }
    .start();
  }

  /**
   * Unlike storeAvailableServices, the base URL is stored inside the worker thread.
   */
  public void storeSpecifiedService(final BaseServiceDefinition definition, final String baseUrl, final Collection deviceSupportedServices, final SimpleListener listener)
  {
    new Thread()
    {
      public void run()
      {
        instantiateSpecifiedService(definition, baseUrl, deviceSupportedServices, listener);
      }
    }
    .start();
  }

  /**
   * Internal signal that no instance of the requested class is stored. Public methods turn it into
   * empty sets or the -6 failure code.
   */
  static class UnsupportedException extends Exception
  {
    private static final long serialVersionUID = 1L;
  }
}
