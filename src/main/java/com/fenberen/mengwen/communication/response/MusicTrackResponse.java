/*
 * Response carrying a list of track models; the list stays null until something assigns it.
 */
package com.fenberen.mengwen.communication.response;

import com.fenberen.mengwen.communication.BaseResponese;
import com.fenberen.mengwen.model.TrackModel;

import java.util.List;

public class MusicTrackResponse extends BaseResponese{
	public List<TrackModel> modelList;
}
