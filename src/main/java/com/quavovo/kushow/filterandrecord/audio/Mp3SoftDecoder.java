/*
 * Thread that decodes an MP3 file through native AudioJNI calls into PCM. The PCM is written to
 * "mp3_dec_audio.tmp" in the storage temp directory, and resampled to 44100 when the source rate
 * differs. Callers call init first, which opens the output, initialises the decoder and sets
 * running. Then they call startAndWait, which returns once a duration is known. stopDecoding ends
 * the loop. run skips an ID3 header, feeds the file in 104-byte chunks, learns the sample and bit
 * rates from the decoder, then writes PCM either directly or through a DataBuffer into the
 * resampler.
 */
package com.quavovo.kushow.filterandrecord.audio;

import JNI.pack.AudioJNI;

import android.util.Log;

import com.quavovo.kushow.filterandrecord.media.StoragePaths;
import com.quavovo.kushow.filterandrecord.media.StreamFileWriter;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * mp3软解码,对音乐进行解码并重采样到44100.
 */
public class Mp3SoftDecoder extends Thread {

    /**
     * Called on the decode thread, and only when decoding completes without an exception.
     */
    public static interface DecodeListener {
        public void onDecodeFinished();
    }

    private RandomAccessFile file;

    private int sampleRate;
    public int bitRate ;
    /**
     * Volatile because startAndWait polls it from the caller's thread while run writes it.
     */
    private volatile long duration ;
    private boolean needSampleRate ;
    private boolean needBitRate ;
    private volatile boolean running;
    private String path;
    private StreamFileWriter output;
    /**
     * Static, so all instances share it. It is cleared when run starts and set only on normal
     * completion.
     */
    public static boolean finished;
    DecodeListener callback;
    public Mp3SoftDecoder(){
        sampleRate = 0;
        bitRate = 0;
        duration = 0;
        needSampleRate = true;
        needBitRate = true;
        running = false;
        path = null;
        output = null;
        callback = null;
    }

    public void init(String path, DecodeListener listener){
        output = new StreamFileWriter(new File(StoragePaths.tempDir), "mp3_dec_audio.tmp");
        output.open();
        this.path = path;
        AudioJNI.initLameDecoder();
        running = true;
        callback = listener;
    }

    /**
     * Returns once run() has set a positive duration or the decode thread has ended, polling every 20 ms.
     */
    public void startAndWait(){
        start();
        // The isAlive check ends the wait if run fails before any duration is set.
        while(duration <= 0 && isAlive()){
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void run() {
        finished = false;

        // This ring holds decoded PCM awaiting resampling. pushRange drops a chunk that does not
        // fit strictly inside the free space.
        final int decbuff_size = 96000 ;

        DataBuffer recordSoftOutput = new DataBuffer(decbuff_size);
        byte[] encdata = null;
        byte[] out1 = new byte[10000];

        try {
            long length = new File(path).length();
            file = new RandomAccessFile(path, "r");
            FileChannel fc = file.getChannel();
            byte[] decdata = new byte[20480];
            int[] decsize = new int[1];

            ByteBuffer idBuff = ByteBuffer.allocate(4);
            byte[] frame = new byte[4];
            //判断是否有ID3信息
            fc.read(idBuff);
            idBuff.rewind();
            idBuff.get(frame);
            idBuff.clear();
            // The first four bytes are only peeked at. Rewinding to 0 lets the ID3 branch read the
            // header from the start.
            fc.position(0);
            // The bytes spell the ASCII tag marker "ID3". Up to 1,572,864 bytes, or the whole file
            // if smaller, go to decodeHeader, which returns the offset where decoding resumes.
            if(frame[0] == 0x49 && frame[1] == 0x44 && frame[2] == 0x33){
                int skip_byte = 1024*1536;
                skip_byte =  skip_byte < length ? skip_byte : (int)length;
                ByteBuffer headBuff = ByteBuffer.allocate(skip_byte);
                frame = new byte[skip_byte];
                fc.read(headBuff);
                headBuff.rewind();
                headBuff.get(frame);
                headBuff.clear();
                int skip_len = AudioJNI.decodeHeader(frame);
                fc.position(skip_len);
            }
            int frame_len = 104;
            ByteBuffer buff = ByteBuffer.allocate(frame_len);
            byte[] frameData = new byte[frame_len];
            int estimateCount = 0;
            int pcm_size = 0;
            int readCount = 0;
            while (running && fc.read(buff) != -1) {
                buff.rewind();
                buff.get(frameData);
                buff.clear();
                AudioJNI.lameDecoding(frameData, decdata, decsize);
                readCount += frame_len;
                // pcm_size totals the decoded bytes so far and feeds the fallback duration
                // estimate.
                pcm_size += decsize[0];
                if(needSampleRate){
                    int sample = AudioJNI.getSampleRate();
                    if(sample > 0){
                        sampleRate = sample;
                        // The resampler is set up only for rates other than 44100; at 44100 the
                        // PCM is later written unchanged.
                        if (sampleRate != 44100) {
                            AudioJNI.initResample(2, sampleRate, 44100);
                        }
                        needSampleRate = false;
                    }
                }

                if (needBitRate) {
                    int bitrate = AudioJNI.getBitRate();
                    if (bitrate > 0) {
                        bitRate = bitrate;
                        // For example, a 4,000,000-byte file at bit rate 128 gives 32,000,000 /
                        // 128,000 = 250.
                        duration = length * 8 / (bitRate * 1000);
                        needBitRate = false;
                    }
                    //拿不到比特率时,最多30次按已解码的PCM数据估算时长
                    if(bitrate == 0 && sampleRate > 0 && decsize[0] > 0 && estimateCount < 30){
                        //文件长度与已读字节数之比
                        int realCount = (int) (double) (length / readCount);
                        duration = realCount * pcm_size / (sampleRate * 4);
                        estimateCount++;
                    }
                }


                // PCM decoded before the sample rate is known is not written.
                if(!needSampleRate && decsize[0] > 0) {
                    if (44100 == sampleRate) {
                        output.writeBytes(decdata, 0, decsize[0]);
                    } else {
                        // Resampling works on sampleRate/5-byte chunks; 48000 gives 9600 bytes per
                        // call. decsize is reused to receive the resampler's output length.
                        int single_frame_len = sampleRate/5;
                        recordSoftOutput.pushRange(decdata, 0, decsize[0]);
                        if (encdata == null) {
                            encdata = new byte[single_frame_len];
                        }
                        while (recordSoftOutput.available() >= single_frame_len) {
                            recordSoftOutput.pop(encdata);
                            AudioJNI.resampleProcess(encdata, out1, decsize);
                            if (decsize[0] > 0) {
                                output.writeBytes(out1, 0, decsize[0]);
                            }
                        }
                    }
                }

            }

            // Native state is released only after the output and file are closed. The listener
            // fires last.
            output.close();
            fc.close();
            file.close();
            AudioJNI.releaseResample();

            AudioJNI.releaseLameDecoder();
            finished = true;
            if(callback != null){
                callback.onDecodeFinished();
            }
        } catch (Exception e){
            // The failure path closes and releases the same resources, but leaves finished false
            // and skips the listener.
            e.printStackTrace();
            try {
                if (file != null) {
                    file.close();
                }
            } catch (Exception ignored) {
            }
            try {
                output.close();
            } catch (Exception ignored) {
            }
            AudioJNI.releaseResample();
            AudioJNI.releaseLameDecoder();
        }
    }



    public void stopDecoding(){
        // Clearing running stops the loop after the current chunk. The thread is interrupted only
        // if it is still alive after a 2-second join.
        running = false;
        long st = System.currentTimeMillis();
        try {
            join(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if(this.isAlive()){
            this.interrupt();
        }
        Log.i("TEST", "Mp3SoftDecoding free  " + (System.currentTimeMillis() - st));
    }
}
