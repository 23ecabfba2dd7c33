package com.solrovia.playfi.sdk.beatsmusic;

import java.io.Serializable;

// Common base type for the items held in a RecommendationResultSet.
public class Recommendation implements Serializable{
}
