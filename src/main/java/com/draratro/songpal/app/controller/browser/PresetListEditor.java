/*
 * Reads and rewrites the preset list of a connected tuner through a DSappli link, for FM, AM and
 * DAB bands. The tuner type stored by setTunerType selects every path: getPresetList fetches
 * device presets and converts them into TunerPresetBase objects, setPresetListReorder converts app
 * presets back into device form and sends them, and startSetup and endSetup send the tuner setup
 * begin and end requests. Each sending path runs on a ThreadProvider worker. It registers a local
 * listener on the shared sequence executor, enqueues sequences and waits on a FailSensitiveLatch
 * with a timeout, then removes the listener, clears the executor and reports through a callback on
 * that worker thread. Until a non-null type is set, the public request methods return at once and
 * never call their callback.
 */
package com.draratro.songpal.app.controller.browser;

import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.missions.dsappli.GetTunerPresets;
import com.draratro.songpal.app.protocol.dsappli.data.TunerPresetAnalog;
import com.draratro.songpal.app.protocol.dsappli.data.TunerPresetBase;
import com.draratro.songpal.app.protocol.dsappli.data.TunerPresetDab;
import com.draratro.songpal.dsappli.DSCommandSequenceExecutor;
import com.draratro.songpal.dsappli.DSappli;
import com.draratro.songpal.dsappli.DSappliException;
import com.draratro.songpal.dsappli.DsCapability;
import com.draratro.songpal.dsappli.DsSequenceExecutorProvider;
import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.data.TunerPresetInfo;
import com.draratro.songpal.dsappli.data.TunerPresetInfoDAB;
import com.draratro.songpal.dsappli.param.BandNumber;
import com.draratro.songpal.dsappli.param.CapabilityType;
import com.draratro.songpal.dsappli.sequence.DSCommandSequence;
import com.draratro.songpal.dsappli.sequence.DSGeneralRequestEndSetupCommandSequence;
import com.draratro.songpal.dsappli.sequence.DSGeneralRequestStartSetupCommandSequence;
import com.draratro.songpal.dsappli.sequence.DSTunerSetSupportAllPresetCommandSequence;
import com.draratro.songpal.dsappli.sequence.DSTunerSetSupportPresetCommandSequence;
import com.draratro.songpal.dsappli.transfer.DSTunerPresetAnalog;
import com.draratro.songpal.dsappli.transfer.DSTunerPresetBase;
import com.draratro.songpal.dsappli.transfer.DSTunerPresetDab;
import com.draratro.songpal.util.ThreadProvider;
import com.draratro.songpal.util.FailSensitiveLatch;
import com.draratro.songpal.util.SpLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class PresetListEditor {
    private static final String TAG = PresetListEditor.class.getSimpleName();
    private final DSappli dsappli;
    /**
     * Holds a copy of the list most recently passed to setPresetListReorder; each call clears it
     * before refilling it.
     */
    private final List<TunerPresetBase> presets = new ArrayList<>();
    /**
     * Selects the band for every request, and null means not ready. setPresetListReorderFmAm reads
     * it again on the worker thread, so a setTunerType call made in between changes the band that
     * is sent.
     */
    private TunerBrowser.Type tunerType;
    /**
     * Number of device presets built by the latest DAB reorder, counting only entries that
     * converted.
     */
    private int dabPresetCount = 0;

    public PresetListEditor(DSappli dsappli) {
        this.dsappli = dsappli;
    }

    /**
     * DSの仕様に沿ったプリセットインスタンスの生成
     */
    private static DSTunerPresetBase toDsPreset(TunerBrowser.Type t, int idx, TunerPresetBase preset, DsCapability caps ) {
        // The cast in each case throws ClassCastException if the preset class does not match the
        // band, e.g. a TunerPresetDab under FM. For FM with idx 3 the result is an FM analog
        // preset numbered 3 with the preset's frequency. The DAB case takes the ensemble id as its
        // second value and the band type from the device capability. Any other type leaves null,
        // which setPresetListReorder skips.
        DSTunerPresetBase converted = null;

        switch (t) {
            case FM: {
                TunerPresetAnalog p = (TunerPresetAnalog) preset;
                converted = new DSTunerPresetAnalog(BandNumber.FM, idx , p.getFrequency());
                break;
            }
            case AM: {
                TunerPresetAnalog p = (TunerPresetAnalog) preset;
                converted = new DSTunerPresetAnalog(BandNumber.AM, idx, p.getFrequency());
                break;
            }
            case DAB: {
                TunerPresetDab p = (TunerPresetDab) preset;
                converted = new DSTunerPresetDab(idx, p.getEnsembleId(), p.getName(), caps.dabBandType);
                break;
            }
            default:
                break;
        }

        return converted;
    }

    /**
     * プリセットリスト取得
     *
     */
    private void getPresetListAnalog(final PresetListGetCallback retcallback,
                                           final GetTunerPresets.BandType t){

        SpLog.verbose(TAG,"getPresetListFm()");
        // The fetch runs on a worker thread, so the callback is invoked there as well, not on the
        // caller's thread.
        ThreadProvider.execute(ThreadProvider.Priority.NORMAL, new Runnable() {
            @Override
            public void run() {
                GetTunerPresets getTunerPresets = GetTunerPresets.create(dsappli);
                // The type given to each converted preset comes from that preset's own band below,
                // not from t.
                List<DSTunerPresetBase> list = getTunerPresets.getPresets(t);

                List<TunerPresetBase> ret = new ArrayList<>();
                // onEmpty fires only when the device list itself is empty; if the filters below
                // drop every entry, onSuccess still receives an empty list.
                if( !list.isEmpty() ) {
                    {//DSTunerPreset -> TunerPreset
                        for(DSTunerPresetBase p: list ){
                            // Entries that are not analog presets are dropped without a log line.
                            if(p instanceof DSTunerPresetAnalog){
                                DSTunerPresetAnalog analog = (DSTunerPresetAnalog)p;
                                TunerBrowser.Type type;
                                if(analog.getBand() == BandNumber.FM){
                                    type = TunerBrowser.Type.FM;
                                }
                                else if(analog.getBand() == BandNumber.AM){
                                    type = TunerBrowser.Type.AM;
                                }
                                else {
                                    // A band other than FM or AM is logged and only that entry is
                                    // skipped; the rest of the list is kept.
                                    SpLog.warn( TAG,"must not coming !");
                                    continue;
                                }
                                // The device's preset number is kept as is, so gaps in the device
                                // numbering stay visible to the caller.
                                TunerPresetAnalog preset = new TunerPresetAnalog(analog.getPresetNumber(), type, analog.getFrequency());
                                ret.add(preset);
                            }
                        }
                    }
                    retcallback.onSuccess(ret);
                } else {
                    retcallback.onEmpty();
                }
            }
        });
    }
    /**
     * Builds the device-side DAB info for one preset and returns null for anything but a
     * DSTunerPresetDab. The idx argument is stored as the band type, and the caller passes the
     * capability's dabBandType there; the preset number comes from the preset itself.
     */
    private static TunerPresetInfo toDabPresetInfo(DSTunerPresetBase base, int idx){
        TunerPresetInfoDAB ret = null;
        if( base instanceof DSTunerPresetDab ){
            DSTunerPresetDab p = (DSTunerPresetDab)base;
            ret = new TunerPresetInfoDAB();
            ret.setFrequency(p.getFrequency());
            ret.setStationName(p.getStationName());
            ret.setBandType(idx);
            ret.setPresetNumber(base.getPresetNumber());
        }
        return ret;
    }
    /**
     * DAB(特殊)プリセットリスト取得
     *
     */
    private void getPresetListDab(final PresetListGetCallback retcallback) {

        SpLog.verbose(TAG,"getPresetListDab()");
        ThreadProvider.execute(ThreadProvider.Priority.NORMAL, new Runnable() {
            @Override
            public void run() {

                GetTunerPresets getTunerPresets = GetTunerPresets.create(dsappli);
                List<DSTunerPresetBase> list = getTunerPresets.getDabPresets();

                List<TunerPresetBase> ret = new ArrayList<>();
                // As in the analog path, onEmpty means the device sent nothing, while a list with
                // no DAB entries still ends in onSuccess with an empty list.
                if( !list.isEmpty() ) {
                    {//DSTunerPreset -> TunerPreset
                        for (DSTunerPresetBase p: list ){
                            if( p instanceof DSTunerPresetDab ){
                                DSTunerPresetDab dab = (DSTunerPresetDab)p;
                                // Keeps the device preset number, frequency and station name;
                                // entries of any other preset class are skipped.
                                TunerPresetDab preset = new TunerPresetDab(dab.getPresetNumber(), (dab.getFrequency()), dab.getStationName());
                                ret.add(preset);
                            }
                        }
                    }
                    retcallback.onSuccess(ret);
                } else {
                    retcallback.onEmpty();
                }
            }
        });
    }

    /**
     * プリセットリストのリオーダー
     *
     */
    private void setPresetListReorderFmAm(final List<DSTunerPresetBase> init, final PresetListReorderCallback retcallback) {
        SpLog.verbose(TAG, "setPresetListReorderFmAm()");
        ThreadProvider.execute(ThreadProvider.Priority.NORMAL, new Runnable() {
            @Override
            public void run() {
                // A single count is enough because the whole list travels in one all-preset
                // sequence, so one completion ends the wait.
                final FailSensitiveLatch latch = new FailSensitiveLatch(1);
                DSCommandSequenceExecutor executor = DsSequenceExecutorProvider.getExecutor(dsappli);
                // Local listener that sends each command the executor hands it over the DSappli
                // link and turns sequence results into latch state. Every sending method declares
                // the same shape and differs only in the sequence class it counts.
                class SeqExecListener extends DSCommandSequenceExecutor.IDSCommandSequenceExecutorListener {
                    private final DSappli appli;
                    private final FailSensitiveLatch latch;

                    public SeqExecListener(final DSappli appli, final FailSensitiveLatch latch) {
                        this.appli = appli;
                        this.latch = latch;
                    }

                    @Override
                    public void onCommand(final DsCommand command) {
                        SpLog.debug(TAG, "Listener : onRequestSendCommand()");
                        try {
                            appli.sendCommand(command);
                        } catch (IOException e) {
                            SpLog.logException(TAG, e);
                            // A send error marks the latch failed with code 3 instead of throwing,
                            // so the outcome reaches the caller through isFailed in the finally
                            // block.
                            latch.fail(new DSappliException(3));
                        }
                    }

                    @Override
                    public void onSequenceCompleted(DSCommandSequence sequence) {
                        SpLog.debug(TAG, "Listener : onNotifyCommandSequenceFinish()");
                        // Only the all-preset sequence counts down; completions of other sequences
                        // on the shared executor are ignored.
                        if ((sequence instanceof DSTunerSetSupportAllPresetCommandSequence)) {
                            latch.countDown();
                        }
                    }

                    @Override
                    public void onSequenceFailed(DSCommandSequence sequence) {
                        SpLog.debug(TAG, "Listener : onNotifyCommandSequenceFailed()");
                        {
                            // Any failed sequence delivered to this listener fails the whole
                            // reorder with code 1.
                            latch.fail(new DSappliException(1));
                        }
                    }
                }
                SeqExecListener l = new SeqExecListener(dsappli, latch);
                l.addSequenceType(DSTunerSetSupportAllPresetCommandSequence.class);
                // Registered before the sequence is enqueued, so the sequence's commands and its
                // completion can reach it.
                executor.addListener(l);

                DSTunerSetSupportAllPresetCommandSequence seq = new DSTunerSetSupportAllPresetCommandSequence(SongPal.getInstance());
                {
                    BandNumber b = null;
                    // tunerType is read here at run time. A value other than FM or AM takes the
                    // early return below and ends in onFailure without sending anything.
                    if(tunerType == TunerBrowser.Type.FM){
                        b = BandNumber.FM;
                    } else if(tunerType == TunerBrowser.Type.AM){
                        b = BandNumber.AM;
                    } else {
                        // This path returns before the try block, so it does the cleanup of
                        // finally itself before reporting failure.
                        SpLog.warn(TAG, "unexpected tuner type !");
                        executor.removeListener(l);
                        executor.clear();
                        retcallback.onFailure();
                        return;
                    }

                    seq.setBand(b);
                    // The presets carry the numbers assigned in setPresetListReorder, counting
                    // from 1 by list position.
                    seq.setPresets(init);
                }
                executor.enqueueSequence(seq);
                try {
                    // Waits up to 5000 ms. A false result means the sequence did not complete in
                    // time, and it becomes failure code 4 so the finally block reports onFailure.
                    boolean isLatchFinished = latch.await(5000, TimeUnit.MILLISECONDS);
                    if (isLatchFinished) {
                        SpLog.info(TAG, "-- latch.await( 5000 msec ) return TRUE !!");
                    } else {
                        SpLog.warn(TAG, "-- latch.await( 5000 msec ) return FALSE !!");
                        latch.fail(new DSappliException(4));
                    }
                } catch (InterruptedException e) {
                    SpLog.logException(TAG, e);
                    // An interrupted wait also counts as failure.
                    latch.fail(e);
                } finally {
                    // Runs on every exit from the try block. The listener is detached and the
                    // executor cleared before the callback fires, so later events no longer reach
                    // this latch and queued sequences do not carry over into the next request.
                    executor.removeListener(l);
                    executor.clear();
                    // Success requires that no send error, sequence failure, timeout or interrupt
                    // has called fail.
                    if (!latch.isFailed()) {
                        retcallback.onSuccess();
                    } else{
                        retcallback.onFailure();
                    }
                }
            }
        });
    }
    /**
     * True once setTunerType has stored a non-null type; the DSappli link itself is not checked.
     */
    private boolean isReady(){
        if(tunerType != null){
            return true;
        }
        else{
            return false;
        }
    }
    private void setPresetListReorderDab(final List<DSTunerPresetBase> init, final PresetListReorderCallback retcallback) {
        ThreadProvider.execute(ThreadProvider.Priority.NORMAL, new Runnable() {
            @Override
            public void run() {
                // The list size becomes the latch count, one count per preset, because each DAB
                // preset is sent as its own sequence. For example, four presets need four
                // completions within the single wait. With an empty list no sequence is enqueued
                // and the latch starts at zero.
                final int listSize = init.size();
                SpLog.debug(TAG, "setPresetListReorderDab() : list size = " + listSize);
                //DAB特殊処理
                final FailSensitiveLatch latch = new FailSensitiveLatch(listSize);
                DSCommandSequenceExecutor executor = DsSequenceExecutorProvider.getExecutor(dsappli);
                // Same listener shape as the FM/AM path, but it counts single-preset sequences
                // instead of the all-preset one.
                class SeqExecListener extends DSCommandSequenceExecutor.IDSCommandSequenceExecutorListener {
                    private final DSappli appli;
                    private final FailSensitiveLatch latch;

                    public SeqExecListener(final DSappli appli, final FailSensitiveLatch latch) {
                        this.appli = appli;
                        this.latch = latch;
                    }

                    @Override
                    public void onCommand(final DsCommand command) {
                        SpLog.debug(TAG, "Listener : onRequestSendCommand()");
                        try {
                            appli.sendCommand(command);
                        } catch (IOException e) {
                            SpLog.logException(TAG, e);
                            latch.fail(new DSappliException(3));
                        }
                    }

                    @Override
                    public void onSequenceCompleted(DSCommandSequence sequence) {
                        SpLog.debug(TAG, "Listener : onNotifyCommandSequenceFinish()");
                        // Each completed single-preset sequence removes one count, and the wait
                        // ends once every queued preset has completed.
                        if ((sequence instanceof DSTunerSetSupportPresetCommandSequence)) {
                            latch.countDown();
                        }
                    }

                    @Override
                    public void onSequenceFailed(DSCommandSequence sequence) {
                        SpLog.debug(TAG, "Listener : onNotifyCommandSequenceFailed()");
                        {
                            latch.fail(new DSappliException(1));
                        }
                    }
                }
                SeqExecListener l = new SeqExecListener(dsappli, latch);
                l.addSequenceType(DSTunerSetSupportPresetCommandSequence.class);
                executor.addListener(l);

                {
                    // idx only numbers the log lines; the preset number that is sent comes from
                    // each preset.
                    int idx = 0;
                    for (DSTunerPresetBase base : init){
                        SpLog.verbose(TAG,"in DAB preset sending, idx = " + idx);
                        idx += 1;
                        DSTunerSetSupportPresetCommandSequence seq = new DSTunerSetSupportPresetCommandSequence(SongPal.getInstance());
                        {
                            // init comes from the DAB case of toDsPreset, so every entry is a
                            // DSTunerPresetDab and the info is non-null.
                            seq.setPreset(toDabPresetInfo(base, dsappli.getCapability().dabBandType));
                        }
                        // All sequences are queued up front and the executor works through them,
                        // while the wait below covers the whole batch.
                        executor.enqueueSequence(seq);
                    }
                }
                try {
                    // A single 5000 ms limit applies to the whole batch, not to each preset, so a
                    // long list gets no extra time. A timeout becomes failure code 4.
                    boolean isLatchFinished = latch.await(5000, TimeUnit.MILLISECONDS);
                    if (isLatchFinished) {
                        SpLog.info(TAG, "-- latch.await( 5000 msec ) return TRUE !!");
                    } else {
                        SpLog.warn(TAG, "-- latch.await( 5000 msec ) return FALSE !!");
                        latch.fail(new DSappliException(4));
                    }
                } catch (InterruptedException e) {
                    SpLog.logException(TAG, e);
                    latch.fail(e);
                } finally {
                    // Same cleanup order as the FM/AM path: detach, clear, then report.
                    executor.removeListener(l);
                    executor.clear();
                    if (!latch.isFailed()) {
                        retcallback.onSuccess();
                    } else{
                        retcallback.onFailure();
                    }
                }
            }
        });
    }
    /**
     * プリセットリスト取得API
     *
     */
    public void getPresetList(final PresetListGetCallback retcallback) {

        SpLog.verbose(TAG,"getPresetList()");

        // Without a tuner type the request is dropped and the callback is never called, so a
        // caller waiting on it gets no answer.
        if( !isReady() ){
            SpLog.verbose(TAG,"PresetListEditor is not READY.");
            return;
        }

        switch(tunerType){
            case FM:
                getPresetListAnalog(retcallback, GetTunerPresets.BandType.FM);
                break;
            case AM:
                getPresetListAnalog(retcallback, GetTunerPresets.BandType.AM);
                break;
            case DAB:
                //リスト取得
                getPresetListDab(retcallback);
                break;
            // Any other enum value reports onEmpty at once, on the caller's thread.
            default:
                retcallback.onEmpty();
                break;
        }
    }

    /**
     * プリセットリスト更新セットアップ開始API
     *
     */
    public void startSetup(final PresetListSetupCallback retcallback) {
        SpLog.verbose(TAG,"startSetup()");

        // Same silent return as getPresetList when no tuner type is set.
        if( !isReady() ){
            SpLog.verbose(TAG,"PresetListEditor is not READY.");
            return;
        }

        ThreadProvider.execute(ThreadProvider.Priority.NORMAL, new Runnable() {
            @Override
            public void run() {

                // A single count, released when the start-setup sequence completes.
                final FailSensitiveLatch latch = new FailSensitiveLatch( 1 );

                DSCommandSequenceExecutor executor = DsSequenceExecutorProvider.getExecutor(dsappli);

                class SeqExecListener extends DSCommandSequenceExecutor.IDSCommandSequenceExecutorListener {
                    private final DSappli appli;
                    private final FailSensitiveLatch latch;

                    public SeqExecListener(final DSappli appli, final FailSensitiveLatch latch) {
                        this.appli = appli;
                        this.latch = latch;
                    }

                    @Override
                    public void onCommand(final DsCommand command) {
                        SpLog.debug( TAG,"Listener : onRequestSendCommand()");
                        try {
                            appli.sendCommand(command); // send cmd
                        } catch (IOException e) {
                            SpLog.logException(TAG, e);
                            latch.fail(new DSappliException(3));
                        }
                    }

                    @Override
                    public void onSequenceCompleted(final DSCommandSequence seq) {
                        SpLog.debug(TAG,"Listener : onNotifyCommandSequenceFinish()");
                        if (seq instanceof DSGeneralRequestStartSetupCommandSequence ) {
                            latch.countDown();
                        }
                    }

                    @Override
                    public void onSequenceFailed(final DSCommandSequence seq) {
                        SpLog.debug(TAG,"Listener : onNotifyCommandSequenceFailed()");
                        latch.fail(new DSappliException(1));
                    }
                }

                SeqExecListener l = new SeqExecListener( dsappli, latch );
                l.addSequenceType( DSGeneralRequestStartSetupCommandSequence.class );
                executor.addListener( l );

                // Requests setup start for the tuner capability. Nothing in this class ties it to
                // a later reorder or endSetup; each runs as a separate request.
                DSGeneralRequestStartSetupCommandSequence seq = new DSGeneralRequestStartSetupCommandSequence(SongPal.getInstance(), CapabilityType.TUNER );
                executor.enqueueSequence( seq );

                try {
                    // The setup requests wait only 2000 ms, against 5000 ms in the reorder paths.
                    // A timeout becomes failure code 4.
                    boolean isLatchFinished = latch.await(2000, TimeUnit.MILLISECONDS);
                    if (isLatchFinished) {
                        SpLog.info(TAG, "-- latch.await( 2000 msec ) return TRUE !!");
                    } else {
                        SpLog.warn(TAG, "-- latch.await( 2000 msec ) return FALSE !!");
                        latch.fail(new DSappliException(4));
                    }
                } catch (InterruptedException e) {
                    SpLog.logException(TAG, e);
                    latch.fail(e);
                } finally {
                    // The listener is detached and the executor cleared before the callback, as in
                    // the reorder paths.
                    executor.removeListener( l );
                    executor.clear();
                    if( !latch.isFailed() ) {
                        retcallback.onSuccess();
                    }
                    else{
                        retcallback.onFailure();
                    }
                }
            }
        });
    }

    /**
     * チューナータイプの設定
     *
     * ● 設定可能なタイプ：
     *     TunerBrowser.Type.FM
     *     TunerBrowser.Type.AM
     *     TunerBrowser.Type.DAB
     *
     */
    public void setTunerType(TunerBrowser.Type t){
        // Stored without checks, and null returns the editor to the not-ready state. A type other
        // than FM, AM or DAB makes getPresetList report onEmpty and makes setPresetListReorder end
        // in onFailure.
        tunerType = t;
    }

    /**
     * プリセットリストリオーダーAPI
     *
     */
    public void setPresetListReorder(final List<TunerPresetBase> list, final PresetListReorderCallback retcallback) {
        SpLog.verbose(TAG, "setPresetListReorder()");

        if( !isReady() ){
            SpLog.verbose(TAG,"PresetListEditor is not READY.");
            return;
        }

        {//広報クラスへの変換部

            // Presets are numbered by list position from 1, ignoring their stored numbers, so a
            // three-item FM list is sent as presets 1, 2 and 3. A preset whose conversion returns
            // null still uses up its number, so the entries after it are not renumbered.
            List<DSTunerPresetBase> converted = new ArrayList<>();
            for(int i =0; i < list.size(); i++){
                // A preset of the wrong class for tunerType makes the cast in toDsPreset throw
                // here, on the caller's thread, before any worker starts.
                DSTunerPresetBase dsPreset = toDsPreset(tunerType, (i+1) ,list.get(i), dsappli.getCapability());
                if(dsPreset == null){
                    SpLog.verbose(TAG,"!! converted == null !! so continue");
                    continue;
                }
                converted.add(dsPreset);
            }

            {
                // The copy takes the caller's list as given, including entries whose conversion
                // returned null.
                presets.clear();
                for (TunerPresetBase p : list) {
                    presets.add(p);
                }
            }

            //リオーダー実行
            {
                // DAB sends one sequence per preset and FM/AM send one sequence for the whole
                // list, so the two paths differ in latch count and listener filter.
                if(tunerType == TunerBrowser.Type.DAB){
                    dabPresetCount = converted.size();
                    setPresetListReorderDab(converted, retcallback);
                } else {
                    setPresetListReorderFmAm(converted, retcallback);
                }
            }
        }
    }

    /**
     * プリセット最大数の取得
     *
     *
     */
    public int getPresetCapacity(TunerBrowser.Type type){
        // FM and AM capacities come from the device capability, while DAB and any other type use a
        // fixed 100. A null type throws NullPointerException at the switch.
        int num = 0;
        switch(type){
            case FM:
                num = dsappli.getCapability().fmPresetCapacity;
                break;
            case AM:
                num = dsappli.getCapability().amPresetCapacity;
                break;
            default:
                num = 100;
                break;

        }
        return num;
    }
    /**
     * FM and AM read their first preset number from the capability. Other types start at 1, which
     * matches the 1-based numbering used by setPresetListReorder.
     */
    public int getPresetFirstNumber(TunerBrowser.Type type){
        int num = 0;
        switch(type){
            case FM:
                num = dsappli.getCapability().fmPresetFirstNumber;
                break;
            case AM:
                num = dsappli.getCapability().amPresetFirstNumber;
                break;
            default:
                num = 1;
                break;

        }
        return num;
    }
    public int getPresetMinSpacing(TunerBrowser.Type type){
        // Follows the capacity pattern: FM and AM read the device capability, and any other type
        // uses a fixed 10.
        int num = 0;
        switch(type){
            case FM:
                num = dsappli.getCapability().fmPresetMinSpacing;
                break;
            case AM:
                num = dsappli.getCapability().amPresetMinSpacing;
                break;
            default:
                num = 10;
                break;

        }
        return num;
    }

    /**
     * プリセットリスト更新セットアップ終了API
     */
    public void endSetup(final PresetListSetupCallback retcallback) {
        SpLog.verbose( TAG,"endSetup()");

        if( !isReady() ){
            SpLog.verbose(TAG,"PresetListEditor is not READY.");
            return;
        }

        ThreadProvider.execute(ThreadProvider.Priority.NORMAL, new Runnable() {
            @Override
            public void run() {
                // Mirrors startSetup, but sends the end-setup request with the same 2000 ms wait.
                final FailSensitiveLatch latch = new FailSensitiveLatch( 1 );
                DSCommandSequenceExecutor executor = DsSequenceExecutorProvider.getExecutor(dsappli);
                class SeqExecListener extends DSCommandSequenceExecutor.IDSCommandSequenceExecutorListener {
                    private final DSappli appli;
                    private final FailSensitiveLatch latch;

                    public SeqExecListener(final DSappli appli, final FailSensitiveLatch latch) {
                        this.appli = appli;
                        this.latch = latch;
                    }

                    @Override
                    public void onCommand(final DsCommand command) {
                        SpLog.debug( TAG,"Listener : onRequestSendCommand()");
                        try {
                            appli.sendCommand(command); // send cmd
                        } catch (IOException e) {
                            SpLog.logException(TAG, e);
                            latch.fail(new DSappliException(3));
                        }
                    }

                    @Override
                    public void onSequenceCompleted(final DSCommandSequence seq) {
                        SpLog.debug(TAG,"Listener : onNotifyCommandSequenceFinish()");
                        // Only the end-setup sequence releases the latch; other completions on the
                        // shared executor are ignored.
                        if (seq instanceof DSGeneralRequestEndSetupCommandSequence ) {
                            latch.countDown();
                        }
                    }

                    @Override
                    public void onSequenceFailed(final DSCommandSequence seq) {
                        SpLog.debug(TAG,"Listener : onNotifyCommandSequenceFailed()");
                        latch.fail(new DSappliException(1));
                    }
                }
                SeqExecListener l = new SeqExecListener( dsappli, latch );
                l.addSequenceType( DSGeneralRequestEndSetupCommandSequence.class );
                executor.addListener( l );
                DSGeneralRequestEndSetupCommandSequence seq = new DSGeneralRequestEndSetupCommandSequence(SongPal.getInstance(), CapabilityType.TUNER);
                executor.enqueueSequence( seq );
                try {
                    boolean isLatchFinished = latch.await(2000, TimeUnit.MILLISECONDS);
                    if (isLatchFinished) {
                        SpLog.info(TAG, "-- latch.await( 2000 msec ) return TRUE !!");
                    } else {
                        SpLog.warn(TAG, "-- latch.await( 2000 msec ) return FALSE !!");
                        latch.fail(new DSappliException(4));
                    }
                } catch (InterruptedException e) {
                    SpLog.logException(TAG, e);
                    latch.fail(e);
                } finally {
                    // Cleanup and reporting follow the same order as in startSetup.
                    executor.removeListener( l );
                    executor.clear();
                    if( !latch.isFailed()) {
                        retcallback.onSuccess();
                    }
                    else{
                        retcallback.onFailure();
                    }
                }
            }
        });
    }
    /**
     * プリセットリスト取得時のコールバック
     *
     */
    public interface PresetListGetCallback {
        /**
         * Called on the worker thread with the converted presets in the order the device list gave
         * them; the list may be empty when every entry was filtered out.
         */
        void onSuccess(List<TunerPresetBase> list);
        /**
         * Called when the device returned no presets, or at once on the caller's thread for an
         * unsupported tuner type.
         */
        void onEmpty();
    }

    /**
     * リオーダーリスト更新セットアップ時のコールバック
     *
     */
    public interface PresetListSetupCallback {
        /**
         * Called only if the setup sequence completed within 2000 ms and nothing called fail.
         */
        void onSuccess();
        void onFailure();
    }

    /**
     * プリセットリストリオーダー時のコールバック
     */
    public interface PresetListReorderCallback {
        /**
         * onFailure covers send errors, sequence failures, timeouts and interrupts, and in the
         * FM/AM path also a tuner type other than FM or AM.
         */
        void onSuccess();
        void onFailure();
    }

}
