package com.ralvivan;

public class ParamCache {  
	
	public Cache<Frames.Frame> frameCache = new BoundedCache<Frames.Frame>(256);
	public Cache<LinearRow> counterCache = new BoundedCache<LinearRow>(256);
	public Cache<Channel> channelCache = new BoundedCache<Channel>(256);
	public Cache<Channel.ChannelInfo> channelInfoCache = new BoundedCache<Channel.ChannelInfo>(256);
	
    public Channel[] channels = new Channel[32];  
    private static final int BUFFER_SIZE = 4096;
}
