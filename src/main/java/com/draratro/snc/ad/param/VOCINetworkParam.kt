package com.draratro.snc.ad.param

/**
 * The network side of loading a VOCI dialog, handed on with [VOCIDialogLoadParam]. Nothing in
 * this version reads a member of it.
 */
class VOCINetworkParam
