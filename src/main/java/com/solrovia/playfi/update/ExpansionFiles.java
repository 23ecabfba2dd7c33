package com.solrovia.playfi.update;
public class ExpansionFiles {
}
