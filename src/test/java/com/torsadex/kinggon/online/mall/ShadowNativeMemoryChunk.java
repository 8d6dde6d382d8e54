/*
 * Stand-in for Fresco's native memory (NativeMemoryChunk over libimagepipeline.so, built for Android
 * devices), which Robolectric has none of: a shadow of its six native methods over Java byte arrays,
 * registered in robolectric.properties. The app's Fresco configuration is unchanged.
 */
package com.torsadex.kinggon.online.mall;

import com.facebook.imagepipeline.memory.NativeMemoryChunk;

import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each method takes the place of the native method of the same name; an address is a key into
 * MEMORY, not a real pointer.
 */
@Implements(NativeMemoryChunk.class)
public class ShadowNativeMemoryChunk {
    /**
     * Maps each block's start address to its bytes. The map is sorted, so floorEntry can find the
     * block that holds any address inside it.
     */
    private static final ConcurrentSkipListMap<Long, byte[]> MEMORY = new ConcurrentSkipListMap<>();
    /**
     * Next address to hand out; it starts at 65536 and moves forward with each allocation, and a
     * free does not move it back.
     */
    private static final AtomicLong NEXT = new AtomicLong(1 << 16);

    /**
     * Returns the block with the greatest start at or below the address; the offset into that
     * block is the address minus its start.
     */
    private static Map.Entry<Long, byte[]> block(long address) {
        return MEMORY.floorEntry(address);
    }

    @Implementation
    protected static long nativeAllocate(int size) {
        // Reserves size plus 8, so blocks sit apart: allocating 100 bytes at 65536 puts the next
        // block at 65644.
        long address = NEXT.getAndAdd(size + 8);
        MEMORY.put(address, new byte[size]);
        return address;
    }

    @Implementation
    protected static void nativeFree(long address) {
        MEMORY.remove(address);
    }

    @Implementation
    protected static void nativeCopyToByteArray(long address, byte[] array, int offset, int count) {
        Map.Entry<Long, byte[]> b = block(address);
        // For example, address 65546 inside the block at 65536 reads from index 10 of its array.
        System.arraycopy(b.getValue(), (int) (address - b.getKey()), array, offset, count);
    }

    @Implementation
    protected static void nativeCopyFromByteArray(long address, byte[] array, int offset, int count) {
        Map.Entry<Long, byte[]> b = block(address);
        System.arraycopy(array, offset, b.getValue(), (int) (address - b.getKey()), count);
    }

    @Implementation
    protected static void nativeMemcpy(long dst, long src, int count) {
        Map.Entry<Long, byte[]> d = block(dst);
        Map.Entry<Long, byte[]> s = block(src);
        System.arraycopy(s.getValue(), (int) (src - s.getKey()), d.getValue(), (int) (dst - d.getKey()), count);
    }

    @Implementation
    protected static byte nativeReadByte(long address) {
        Map.Entry<Long, byte[]> b = block(address);
        return b.getValue()[(int) (address - b.getKey())];
    }
}
