/*
 * Wire protobuf message for a route consult response: a success flag, result code and memo, two
 * route flags for risk and support, a map of support parameters and a recommended-channels string.
 * Fields use wrapper types, so an absent value stays null instead of false or 0. fillTagValue sets
 * one field per tag, and the copy constructor, equals and hashCode each cover all seven fields.
 */
package com.alipay.android.phone.inside.scan.rpc.res;

import static com.squareup.wire.Message.Datatype.BOOL;
import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.STRING;

import com.alipay.android.phone.inside.scan.rpc.req.MapStringString;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class ConsultRoutePbResPB extends Message {
	
	public static final Boolean DEFAULT_SUCCESS = false;

	public static final Integer DEFAULT_RESULTCODE = 0;

	public static final String DEFAULT_MEMO = "";
	
	public static final String DEFAULT_RECOMMENDCHANNELS = "";
	
	public static final Boolean DEFAULT_ROUTEHASRISK = false;
	
	public static final Boolean DEFAULT_ROUTESUPPORT = false;

	public static final int TAG_SUCCESS = 1;

	public static final int TAG_RESULTCODE = 2;

	public static final int TAG_MEMO = 3;
	
	/**
	 * Declared out of numeric order; it is the tag numbers, not the declaration order, that
	 * identify each field in the encoded message.
	 */
	public static final int TAG_RECOMMENDCHANNELS = 7;
	
	public static final int TAG_ROUTEHASRISK = 4;
	
	public static final int TAG_ROUTESUPPORT = 5;
	
	public static final int TAG_SUPPORTPARAMS = 6;

	@ProtoField(tag = TAG_SUCCESS, type = BOOL)
	public Boolean success;

	@ProtoField(tag = TAG_RESULTCODE, type = INT32)
	public Integer resultCode;

	@ProtoField(tag = TAG_MEMO, type = STRING)
	public String memo;

	@ProtoField(tag = TAG_ROUTEHASRISK, type = BOOL)
	public Boolean routeHasRisk;

	@ProtoField(tag = TAG_ROUTESUPPORT, type = BOOL)
	public Boolean routeSupport;

	@ProtoField(tag = TAG_SUPPORTPARAMS)
	public MapStringString supportParams;
	
	@ProtoField(tag = TAG_RECOMMENDCHANNELS, type = STRING)
	public String recommendChannels;

	public ConsultRoutePbResPB() {
	}

	/**
	 * Shallow copy: supportParams is shared with the source, not duplicated. A null source leaves
	 * every field null.
	 */
	public ConsultRoutePbResPB(ConsultRoutePbResPB consultRoutePbResPB) {
		super(consultRoutePbResPB);
		
		if (null == consultRoutePbResPB) {
			return;
		}

		this.success = consultRoutePbResPB.success;
		this.resultCode = consultRoutePbResPB.resultCode;
		this.memo = consultRoutePbResPB.memo;
		this.routeHasRisk = consultRoutePbResPB.routeHasRisk;
		this.routeSupport = consultRoutePbResPB.routeSupport;
		this.supportParams = consultRoutePbResPB.supportParams;
		this.recommendChannels = consultRoutePbResPB.recommendChannels;
	}

	/**
	 * Assigns the field for the given tag and returns this; tags outside 1 to 7 change nothing.
	 * The last case needs no break because it ends the switch.
	 */
	public ConsultRoutePbResPB fillTagValue(int tag, Object object) {
		switch (tag) {
		case TAG_SUCCESS:
			success = (Boolean) object;
			break;
		case TAG_RESULTCODE:
			resultCode = (Integer) object;
			break;
		case TAG_MEMO:
			memo = (String) object;
			break;
		
		case TAG_ROUTEHASRISK:
			routeHasRisk = (Boolean) object;
			break;
		case TAG_ROUTESUPPORT:
			routeSupport = (Boolean) object;
			break;
		case TAG_SUPPORTPARAMS:
			supportParams = (MapStringString) object;
			break;
		case TAG_RECOMMENDCHANNELS:
			recommendChannels = (String) object;
		}
		return this;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof ConsultRoutePbResPB)) {
			return false;
		}

		ConsultRoutePbResPB o = (ConsultRoutePbResPB) obj;

		return equals(success, o.success) && equals(resultCode, o.resultCode)

		&& equals(memo, o.memo)

		&& equals(routeHasRisk, o.routeHasRisk)

		&& equals(routeSupport, o.routeSupport)
		
		&& equals(supportParams, o.supportParams)
		
		&& equals(recommendChannels, o.recommendChannels);
	}

	@Override
	public int hashCode() {
		// The result is cached in the inherited hashCode field, where zero means not yet computed.
		// Each step multiplies the running value by 37 before adding the next field's hash, using
		// 0 for null. With only routeSupport set to true, 1231 is multiplied by 37 twice, once for
		// each of the two fields after it, giving 1,685,239.
		int result = hashCode;
		if (result != 0) {
			return result;
		}

		result = (success != null ? success.hashCode() : 0);

		result = result * 37 + (resultCode != null ? resultCode.hashCode() : 0);

		result = result * 37 + (memo != null ? memo.hashCode() : 0);

		result = result * 37
				+ (routeHasRisk != null ? routeHasRisk.hashCode() : 0);
		
		result = result * 37
				+ (routeSupport != null ? routeSupport.hashCode() : 0);
		
		result = result * 37
				+ (supportParams != null ? supportParams.hashCode() : 0);
		
		result = result * 37
				+ (recommendChannels != null ? recommendChannels.hashCode() : 0);

		hashCode = result;
		return result;
	}
}
