/*
 * Describes one playable file of a track and maps its bitRate text onto a numeric tier and a
 * display name.
 */
package com.fenberen.mengwen.model;

import com.fenberen.mengwen.common.Constants;

public class TrackModel 
{
	public String bitRate;
	public String format;
	public String size;
	public String fileSize;
	public String sourceUrl;
	
	/**
	 * Compares bitRate with the text form of each rate constant, giving 1 to 4. For example, a
	 * bitRate equal to the text of Constants.RATE_HIGH gives 3, while null or no match gives 0.
	 */
	public int getRateType()
	{
		int rateType=0;
		if (bitRate!=null)
		{
			if (bitRate.equals(Constants.RATE_LC+""))
			{
				rateType=1;
			}
			else if (bitRate.equals(Constants.RATE_STANDARD+""))
			{
				rateType=2;
			}
			else if (bitRate.equals(Constants.RATE_HIGH+""))
			{
				rateType=3;
			}
			else if (bitRate.equals(Constants.RATE_HQ+""))
			{
				rateType=4;
			}
		}
		return rateType;
	}

	/**
	 * A null or unmatched bitRate falls back to the same name as the lowest tier.
	 */
	public String getRateName() {
		String rateType="流畅音质";
		if (bitRate!=null) {
			if (bitRate.equals(Constants.RATE_LC+"")) {
				rateType="流畅音质";
			} else if (bitRate.equals(Constants.RATE_STANDARD+"")) {
				rateType="标准音质";
			} else if (bitRate.equals(Constants.RATE_HIGH+"")) {
				rateType="高品音质";
			} else if (bitRate.equals(Constants.RATE_HQ+"")) {
				rateType="超清音质";
			}
		}
		return rateType;
	}


}
