/*
 * Gives the speaker list its own layout for each kind of device group. Each setup method hides
 * every group view, shows the one for its mode and fills in the speaker images there.
 * groupDrawables is set by the caller before a setup call. The stereo setups use it and then clear
 * it. The surround setup also clears it, but only when the list holds at least two ids.
 * updatePowerState dims or restores the speaker images of a group by setting their alpha.
 */
package com.draratro.songpal.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.draratro.songpal.R;
import com.draratro.songpal.app.model.device.DevicePowerState;

import java.util.List;

public class SpeakerListDeviceImageView extends DeviceImageView {
    /**
     * Holds drawable ids for one setup call only. The stereo setups set it to null after using any
     * non-empty list, so it must be set again before each such call.
     */
    private List<Integer> groupDrawables;

    public SpeakerListDeviceImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * These overrides supply the layout resource the base view uses for each group kind in this
     * list.
     */
    @Override
    protected int getSingleDeviceLayout() {
        return R.layout.i5;
    }

    @Override
    protected int getMrGroupLayout() {
        return R.layout.h5;
    }

    @Override
    protected int getMcSurroundGroupLayout() {
        return R.layout.g5;
    }

    @Override
    protected int getMcStereoGroupLayout() {
        return R.layout.j5;
    }

    @Override
    protected int getBtMcDoubleGroupLayout() {
        return R.layout.f5;
    }

    @Override
    protected int getBtBcGroupLayout() {
        return R.layout.e5;
    }

    /**
     * Hiding all six base views first leaves the view made visible by the calling setup as the
     * only one shown among them.
     */
    private void hideAllIcons() {
        mrGroupView.setVisibility(GONE);
        mcSurroundGroupView.setVisibility(GONE);
        mcStereoGroupView.setVisibility(GONE);
        singleDeviceView.setVisibility(GONE);
        btMcDoubleGroupView.setVisibility(GONE);
        btBcGroupView.setVisibility(GONE);
    }

    public void setupBtBcGroup(int id) {
        hideAllIcons();
        View btBC = getGroupView(UIGroupType.GROUP_BT_BROADCAST);
        btBC.setVisibility(VISIBLE);
        ImageView image = btBC.findViewById(R.id.f8);
        if (image != null) {
           image.setImageResource(id);
        }
    }

    public void setGroupDrawables(List<Integer> drawableIds){
        groupDrawables = drawableIds;
    }

    private void setStereoIcons(int drawableID, View view) {
        ImageView leftImageView = view.findViewById(R.id.s7);
        ImageView rightImageView = view.findViewById(R.id.jb);
        // With ids [A] the left image gets A and the right gets drawableID. With [A, B] they get A
        // and B. With a null or empty list, both get drawableID.
        if (groupDrawables!=null && groupDrawables.size()>0){
           if (leftImageView!=null) {
               leftImageView.setImageResource(groupDrawables.get(0));
           }
            if (rightImageView!=null) {
                if (groupDrawables.size()>1) {
                    rightImageView.setImageResource(groupDrawables.get(1));
                } else {
                    rightImageView.setImageResource(drawableID);
                }
            }
            groupDrawables = null;
        } else {
            if (leftImageView!=null) {
                leftImageView.setImageResource(drawableID);
            }
            if (rightImageView!=null) {
                rightImageView.setImageResource(drawableID);
            }
        }
    }

    public void setupDoubleSpeakerMode(int drawableID) {
        hideAllIcons();
        View view = getGroupView(UIGroupType.GROUP_BTMC_DOUBLE);
        view.setVisibility(VISIBLE);
        setStereoIcons(drawableID, view);
    }

    public void setupStereoPairSpeakerMode(int drawableID) {
        hideAllIcons();
        View view = getGroupView(UIGroupType.GROUP_BT_STEREO_PAIR);
        view.setVisibility(VISIBLE);
        setStereoIcons(drawableID, view);
    }

    public void setupStereoSpeakerMode(int drawableID) {
        hideAllIcons();
        View view = getGroupView(UIGroupType.GROUP_MC_STEREO);
        view.setVisibility(VISIBLE);
        setStereoIcons(drawableID, view);
    }

    private void setViewAlpha(View view, float alpha) {
        if (view != null) {
            view.setAlpha(alpha);
        }
    }

    public void setupPartyConnectGroup(int id) {
        hideAllIcons();
        View partyConnectGroup = getGroupView(UIGroupType.GROUP_BT_PARTY_CONNECT);
        partyConnectGroup.setVisibility(VISIBLE);
        ImageView masterImageView = partyConnectGroup.findViewById(R.id.f8);
        if (masterImageView!=null) {
            masterImageView.setImageResource(id);
        }
    }

    private void setSurroundAuxSpeakerIcons(View view) {
        ImageView leftSurroundView = view.findViewById(R.id.s7);
        ImageView rightSurroundView = view.findViewById(R.id.jb);
        // Index 0 is skipped because the master image comes from the parameter. With [M, L], only
        // the left image is set. With [M, L, R], both are set. With one id or none, the list is
        // kept and the images are left unchanged.
        if (groupDrawables!=null && groupDrawables.size()>1){
            if (leftSurroundView!=null) {
                leftSurroundView.setImageResource(groupDrawables.get(1));
            }
            if (rightSurroundView!=null && groupDrawables.size()>2) {
                rightSurroundView.setImageResource(groupDrawables.get(2));
            }
            groupDrawables = null;
        }
    }

    public void setupSurroundSpeakerMode(int masterSpeakerImageId) {
        hideAllIcons();
        View surroundView = getGroupView(UIGroupType.GROUP_MC_SURROUND);
        surroundView.setVisibility(VISIBLE);
        ImageView imgView = surroundView.findViewById(R.id.f8);
        if (imgView!=null) {
            imgView.setImageResource(masterSpeakerImageId);
        }
        setSurroundAuxSpeakerIcons(surroundView);
    }

    @Override
    public void updatePowerState(DevicePowerState powerState, UIGroupType uiGroupType){
        View masterSpeaker;
        // Views stay null when the chosen layout lacks their id; setViewAlpha skips nulls, so
        // missing speakers are ignored.
        View leftSpeaker;
        View rightSpeaker;
        View centreLowSpeaker;
        View bassSpeaker;
        View auxSpeaker;
        // A single device shows its image under its own id. Every other group type shows its
        // master speaker under f8, plus up to five more speaker views.
        if (uiGroupType==UIGroupType.SINGLE) {
            masterSpeaker = getGroupView(uiGroupType).findViewById(R.id.kc);
            centreLowSpeaker = null;
            bassSpeaker = null;
            leftSpeaker = null;
            rightSpeaker = null;
            auxSpeaker = null;
        } else {
            masterSpeaker = getGroupView(uiGroupType).findViewById(R.id.f8);
            auxSpeaker = getGroupView(uiGroupType).findViewById(R.id.C7);
            centreLowSpeaker = getGroupView(uiGroupType).findViewById(R.id.Mc);
            bassSpeaker = getGroupView(uiGroupType).findViewById(R.id.Xc);
            leftSpeaker = getGroupView(uiGroupType).findViewById(R.id.s7);
            rightSpeaker = getGroupView(uiGroupType).findViewById(R.id.jb);
        }
        // Alpha 1.0 shows a speaker fully and 0.2 dims it; power states other than ON, OFF and
        // STANDBY leave every alpha unchanged.
        switch (powerState){
            case ON:
                setViewAlpha(masterSpeaker, 1.0f);
                setViewAlpha(leftSpeaker, 1.0f);
                setViewAlpha(rightSpeaker, 1.0f);
                setViewAlpha(centreLowSpeaker, 1.0f);
                setViewAlpha(bassSpeaker, 1.0f);
                setViewAlpha(auxSpeaker, 1.0f);
                break;
            case OFF:
                setViewAlpha(masterSpeaker, 0.2f);
                setViewAlpha(leftSpeaker, 0.2f);
                setViewAlpha(rightSpeaker, 0.2f);
                setViewAlpha(centreLowSpeaker, 0.2f);
                setViewAlpha(bassSpeaker, 0.2f);
                setViewAlpha(auxSpeaker, 0.2f);
                break;
            case STANDBY:
                // In standby, the master is dimmed only for a single device or GROUP_MR; other
                // groups keep the master at full alpha while every other speaker is dimmed.
                if (uiGroupType==UIGroupType.SINGLE || uiGroupType==UIGroupType.GROUP_MR) {
                    setViewAlpha(masterSpeaker, 0.2f);
                } else {
                    setViewAlpha(masterSpeaker, 1.0f);
                }
                setViewAlpha(leftSpeaker, 0.2f);
                setViewAlpha(rightSpeaker, 0.2f);
                setViewAlpha(centreLowSpeaker, 0.2f);
                setViewAlpha(bassSpeaker, 0.2f);
                setViewAlpha(auxSpeaker, 0.2f);
                break;
        }
    }
}
