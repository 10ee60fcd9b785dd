/*
 * Builds the ordered list of input functions for a device. It first asks for the content scheme
 * names, then requests each scheme's source list with the newest getSourceList version the AV
 * content service advertises. collect runs on a background thread: it picks the version from the
 * service's ApiInfo list, waits for getSchemeList through an AsyncSerializer, then starts one
 * collectV11, collectV12 or collectV13 per scheme and waits on a FailSensitiveLatch sized to the
 * scheme count. Each callback stores its converted list in a map keyed by scheme name and counts
 * down, or fails the latch on error. Finally the lists are appended in scheme order, the
 * externally supplied functions are inserted where "extInput" appears, and positions are
 * renumbered.
 */
package com.draratro.songpal.app.missions.scalar.v2;

import com.draratro.scalar.webapi.service.avcontent.v1_0.GetSchemeListCallback;
import com.draratro.scalar.webapi.service.avcontent.v1_1.GetSourceListCallback;
import com.draratro.scalar.webapi.service.avcontent.v1_1.common.struct.ContentScheme;
import com.draratro.scalar.webapi.service.avcontent.v1_1.common.struct.ContentSourceInfo;
import com.draratro.songpal.app.protocol.scalar.data.Function;
import com.draratro.songpal.scalar.ApiInfo;
import com.draratro.songpal.scalar.Scalar;
import com.draratro.songpal.scalar.Service;
import com.draratro.songpal.scalar.ServiceHolder;
import com.draratro.songpal.scalar.ScalarException;
import com.draratro.songpal.util.FailSensitiveLatch;
import com.draratro.songpal.util.FaultedException;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;
import com.draratro.songpal.util.AsyncSerializer;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * コンテント一覧情報リクエスト(取得)
 * Get Scheme List -> Get Source List
 */
public class CollectFunctionSources
{
    private static final String TAG = CollectFunctionSources.class.getSimpleName();

    private final Scalar scalar;
    /**
     * Functions supplied by the caller for the "extInput" scheme; they are never requested from
     * the device, and collect shifts their positions when appending them.
     */
    private final List<Function> extInputFunctions;

    /**
     * 30000 ms, applied separately to the scheme-list wait and to the latch wait.
     */
    private final int timeoutMillis = 30 * 1000;
    /**
     * Both lists are instance fields filled by collect, and the list collect returns is this same
     * functions object.
     */
    private List<String> schemeNames = new ArrayList();
    private List<Function> functions = new ArrayList();

    public CollectFunctionSources(final Scalar scalar, final List<Function> mExtFunctions)
    {
        this.scalar = scalar;
        this.extInputFunctions = mExtFunctions;
    }

    /**
     * Requests one scheme's sources with the 1.1 API on a pool thread. Each of the three collect
     * methods ends in exactly one countDown or fail on the latch, and stores into functionMap only
     * when the source array is not null.
     */
    private void collectV11(final String schemeName,
                            final FailSensitiveLatch latch,
                            final Map<String, List<Function>> functionMap)
    {
        final ContentScheme scheme = new ContentScheme();
        scheme.scheme = schemeName;
        ThreadProvider.execute(new Runnable()
        {
            @Override
            public void run()
            {
                scalar.getAvContentClient().getSourceList(scheme, new GetSourceListCallback()
                {
                    @Override
                    public void onError(int errorCode, String errorMessage)
                    {
                        latch.fail(new ScalarException(errorCode));
                    }

                    @Override
                    public void onSourceListReceived(ContentSourceInfo[] sources)
                    {
                        // A null array stores nothing but still counts down, so collect later
                        // finds no map entry and skips the scheme.
                        if (sources != null)
                        {
                            List<Function> fl = new ArrayList<>();
                            for (ContentSourceInfo source : sources)
                            {
                                // A source whose URI cannot be parsed is logged and left out,
                                // while the rest of the scheme's list is kept.
                                try
                                {
                                    fl.add(Function.createFromContentSource(source));
                                }
                                catch (URISyntaxException e)
                                {
                                    SpLog.error(TAG, "URI syntax error", e);
                                }
                            }
                            // Keying by scheme lets collect assemble results in scheme order
                            // regardless of which callback finishes first.
                            functionMap.put(schemeName, fl);
                        }
                        latch.countDown();
                    }
                });
            }
        });
    }

    /**
     * Same flow as collectV11, but with the 1.2 request and struct types and
     * Function.createFromContentSourceV12.
     */
    private void collectV12(final String schemeName,
                            final FailSensitiveLatch latch,
                            final Map<String, List<Function>> functionMap)
    {
        final com.draratro.scalar.webapi.service.avcontent.v1_2.common.struct.ContentScheme scheme =
                new com.draratro.scalar.webapi.service.avcontent.v1_2.common.struct.ContentScheme();
        scheme.scheme = schemeName;
        ThreadProvider.execute(new Runnable()
        {
            @Override
            public void run()
            {
                scalar.getAvContentClient().getSourceList2(scheme, new com.draratro.scalar.webapi.service.avcontent.v1_2.GetSourceListCallback()
                {
                    @Override
                    public void onError(int errorCode, String errorMessage)
                    {
                        latch.fail(new ScalarException(errorCode));
                    }

                    @Override
                    public void onSourceListReceived(com.draratro.scalar.webapi.service.avcontent.v1_2.common.struct.ContentSourceInfo[] sources)
                    {
                        if (sources != null)
                        {
                            List<Function> fl = new ArrayList<>();
                            for (com.draratro.scalar.webapi.service.avcontent.v1_2.common.struct.ContentSourceInfo source : sources)
                            {
                                try
                                {
                                    fl.add(Function.createFromContentSourceV12(source));
                                }
                                catch (URISyntaxException e)
                                {
                                    SpLog.error(TAG, "URI syntax error", e);
                                }
                            }
                            functionMap.put(schemeName, fl);
                        }
                        latch.countDown();
                    }
                });
            }
        });
    }

    /**
     * Same flow as collectV11 using the 1.3 types; here the success callback is named
     * onSourceList.
     */
    private void collectV13(final String schemeName,
                            final FailSensitiveLatch latch,
                            final Map<String, List<Function>> functionMap)
    {
        final com.draratro.scalar.webapi.service.avcontent.v1_3.common.struct.ContentScheme scheme =
                new com.draratro.scalar.webapi.service.avcontent.v1_3.common.struct.ContentScheme();
        scheme.scheme = schemeName;
        ThreadProvider.execute(new Runnable()
        {
            @Override
            public void run()
            {
                scalar.getAvContentClient().getSourceList3(scheme, new com.draratro.scalar.webapi.service.avcontent.v1_3.GetSourceListCallback()
                {

                    @Override
                    public void onSourceList(com.draratro.scalar.webapi.service.avcontent.v1_3.common.struct.ContentSourceInfo[] sources)
                    {
                        if (sources != null)
                        {
                            List<Function> fl = new ArrayList<Function>();
                            for (com.draratro.scalar.webapi.service.avcontent.v1_3.common.struct.ContentSourceInfo source : sources)
                            {
                                try
                                {
                                    fl.add(Function.createFromContentSourceV13(source));
                                }
                                catch (URISyntaxException e)
                                {
                                    SpLog.error(TAG, "URI syntax error", e);
                                }
                            }
                            functionMap.put(schemeName, fl);
                        }
                        latch.countDown();
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage)
                    {
                        latch.fail(new ScalarException(errorCode));
                    }
                });
            }
        });
    }

    public Future<List<Function>> collect()
    {
        return ThreadProvider.submit(new Callable<List<Function>>()
        {
            @Override
            public List<Function> call() throws FaultedException, InterruptedException, TimeoutException
            {
                AsyncSerializer serializer = new AsyncSerializer();

                int latestVersion = -1;
                String maxVersionString = null;

                // Without the AV content service or its API list, the empty functions list is
                // returned at once.
                ServiceHolder avContent = scalar.getServiceHolders().get(Service.AV_CONTENT);
                if (avContent != null && avContent.getApiInfos() != null)
                {
                    for (ApiInfo api : avContent.getApiInfos())
                    {
                        if ("getSourceList".equals(api.getName()) && api.getVersion() != null)
                        {
                            // The comparison is lexicographic on the version strings: with "1.1"
                            // and "1.3" advertised, "1.1" is compared with "1.3", gives a negative
                            // result, and maxVersionString ends as "1.3".
                            if (maxVersionString == null || maxVersionString.compareTo(api.getVersion()) < 0)
                            {
                                maxVersionString = api.getVersion();
                            }
                        }
                    }
                }
                else
                {
                    return functions;
                }

                if (maxVersionString == null)
                {
                    // Reached when the service lists no getSourceList entry with a version, so the
                    // logged value is null.
                    SpLog.debug(TAG, "Unsupported GetSourceList -- version: " + maxVersionString);
                    return functions;
                }

                // Only these three strings select a collector; any other highest version ends the
                // task with the empty list.
                switch (maxVersionString)
                {
                    case "1.1":
                        latestVersion = 1;
                        break;
                    case "1.2":
                        latestVersion = 2;
                        break;
                    case "1.3":
                        latestVersion = 3;
                        break;
                    default:
                        SpLog.debug(TAG, "Unsupported GetSourceList -- version: " + maxVersionString);
                        return functions;
                }

                // The serializer carries no data here: setResult(null) only signals that
                // schemeNames has been filled. The getResult call below therefore just waits for
                // either callback.
                scalar.getAvContentClient().getSchemeList(new GetSchemeListCallback()
                {
                    @Override
                    public void onError(int errorCode, String errorMessage)
                    {
                        serializer.setError(errorCode);
                    }

                    @Override
                    public void onSchemeList(com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.ContentScheme[] schemeInfo)
                    {
                        if (null != schemeInfo)
                        {
                            for (com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.ContentScheme s : schemeInfo)
                            {
                                schemeNames.add(s.scheme);
                            }
                        }

                        serializer.setResult(null);
                    }
                });

                serializer.getResult(timeoutMillis, TimeUnit.MILLISECONDS);

                // With no scheme names, no source requests are made.
                if (schemeNames.size() == 0)
                {
                    return functions;
                }

                // There is one count per scheme, "extInput" included, so the latch can only reach
                // zero once every scheme has been counted down.
                final FailSensitiveLatch latch = new FailSensitiveLatch(schemeNames.size());

                // Written from the source-list callbacks while this thread reads it after the
                // latch wait.
                final Map<String, List<Function>> functionMap = new ConcurrentHashMap<>();

                for (final String sourceName : schemeNames)
                {
                    // extInput is counted down straight away because its functions come from
                    // extInputFunctions, not from a request.
                    if (sourceName.equals("extInput")) //ignore extInput for now and add later
                    {
                        latch.countDown();
                        continue;
                    }

                    switch (latestVersion)
                    {
                        case 1:
                            collectV11(sourceName, latch, functionMap);
                            break;
                        case 2:
                            collectV12(sourceName, latch, functionMap);
                            break;
                        case 3:
                            collectV13(sourceName, latch, functionMap);
                            break;
                        default:
                            break;
                    }
                }

                // Waits up to 30 seconds for all source-list callbacks; schemes still missing from
                // functionMap afterwards are skipped below.
                latch.await(timeoutMillis, TimeUnit.MILLISECONDS);

                // Iterates schemeNames again so the output follows the device's scheme order
                // rather than callback completion order.
                for (String sourceName : schemeNames)
                {
                    if (sourceName.equals("extInput"))
                    {
                        // The external functions keep their relative positions, shifted by the
                        // count already added. For example, with 3 functions collected, one at
                        // position 0 becomes 3 and one at position 1 becomes 4.
                        int size = functions.size();
                        for (Function function : extInputFunctions)
                        {
                            function.setPosition(function.getPosition() + size);
                            functions.add(function);
                        }
                    }
                    else
                    {
                        List<Function> functionList = functionMap.get(sourceName);
                        if (functionList == null)
                        {
                            continue;
                        }

                        for (Function function : functionList)
                        {
                            // Device-reported functions take their index in the combined list as
                            // their position.
                            function.setPosition(functions.size());
                            functions.add(function);
                        }
                    }
                }

                return functions;
            }
        });
    }



}
