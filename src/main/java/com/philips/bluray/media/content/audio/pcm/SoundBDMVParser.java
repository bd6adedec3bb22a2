/*
 * Parses a sound.bdmv byte array into a SoundIndex. It checks the "BCLK" magic and the version
 * bytes, then reads the big-endian sound data start from bytes 8 to 11. It then reads the entry
 * count at byte 45 and that many 10-byte entries from byte 46. Each entry becomes a Sound holding
 * its absolute start (data start plus entry offset), its length and its packed format codes,
 * stored at its index. Malformed input ends in IllegalArgumentException, so a returned index only
 * holds sounds that lie inside the array.
 */
package com.philips.bluray.media.content.audio.pcm;

import com.philips.bluray.logger.Log;

/**
 * This class handles parsing of the sound.bdmv contents
 */
public class SoundBDMVParser
{
    private static final String ENTNAME = SoundBDMVParser.class.getName();    

    /**
     * Parse the raw big-endian sound header
     */
    public static SoundIndex parse(final byte[] rawData)
    {
        //first 4 bytes BCLK 
        Log.debug(ENTNAME,"parsing sound header");
        // Forty-six bytes cover the fixed header up to the count byte at 45, so the reads at bytes
        // 0 to 11 and 45 stay in bounds.
        if (rawData.length < 46) {
            throw new IllegalArgumentException("Malformed sound, data is shorter than the header");
        }
        if (rawData[0] == 'B' && rawData[1] == 'C' &&                //        BCLK
            rawData[2] == 'L' && rawData[3] == 'K') {
            // Only versions "0100" and "0200" are accepted.
            if(rawData[4] == '0' && rawData[6] == '0' && rawData[7] == '0')
            {
                if (rawData[5] == '1' || rawData[5] == '2')
                {
                    Log.debug(ENTNAME,"version is "+(new String(rawData, 4,4)));
                }
                else
                    throw new IllegalArgumentException("Malformed sound, byte 5 does not contain correct version");
            }
            else
                throw new IllegalArgumentException("Malformed sound, bytes 4, 6, 7 do not contain correct version");
        } else {
            throw new IllegalArgumentException("Malformed sound, bytes 0-3 are not 'BCLK'");
        }

        // Each byte is masked with 0xff so negative bytes do not sign-extend, e.g. 00 00 01 00
        // gives 256. A set top bit makes start negative, which the per-sound range check rejects.
        int start = ((rawData[8]&0xff)<<24) + ((rawData[9]&0xff)<<16)                  
            +((rawData[10]&0xff)<<8) + (rawData[11]&0xff);

        Log.debug(ENTNAME,"sound data starts @ "+start);
        
        // now create the  SoundIndex structure
        //
        //  each sound entry is 10 bytes, starting at byte 46:
        //  byte 0: high nibble channel configuration, low nibble sampling frequency
        //  byte 1: top 2 bits bit resolution
        //  bytes 2-5: start offset relative to the sound data start
        //  bytes 6-9: length
                    
        int numSounds = rawData[45] & 0xff;  
        // For example, 3 sounds need at least 46 + 30 = 76 bytes.
        if (46 + numSounds * 10 > rawData.length) {
            throw new IllegalArgumentException("Malformed sound, data is shorter than the sound entries");
        }
        Log.debug(ENTNAME,"data contains "+numSounds+" sounds");
        SoundIndex si = new SoundIndex(numSounds);
        for(int i=0; i<numSounds; i++)
        {            
            int bodystart = 46+i*10;

            //  1. channel configuration parse
            int channelConfig = ((rawData[bodystart]&0xf0)>>4);                
            // For a first byte of 0x31, channelConfig is 3 (stereo) and the frequency code is 1
            // (48000 Hz).
            int soundfreq = (rawData[bodystart]&0x0f); 
            bodystart++;                 
            //  3. bit resolution
            int bitres = (rawData[bodystart]&0xc0)>>6;                

            bodystart++;
            //  5. start offset
            int startoffs = ((rawData[bodystart++]&0xff)<<24) + ((rawData[bodystart++]&0xff)<<16)                  
                +((rawData[bodystart++]&0xff)<<8) + (rawData[bodystart++]&0xff);
              
            //  7. length
            int length = ((rawData[bodystart++]&0xff)<<24)+((rawData[bodystart++]&0xff)<<16)                  
                +((rawData[bodystart++]&0xff)<<8)+ (rawData[bodystart++]&0xff);                
            
            Log.debug(ENTNAME,"sound "+i+": "+length+" bytes @ "+startoffs+" "+soundfreq+", "+bitres+", "+channelConfig);

            // The sum is taken in long so a large start plus offset cannot wrap before the range
            // check.
            long soundStart = (long) start + startoffs;
            if (length < 0 || soundStart < 0 || soundStart + length > rawData.length)
            {
                throw new IllegalArgumentException("Malformed sound, sound "+i+" exceeds the sound data");
            }
            
            // The range check has already bounded start + startoffs by the array length, so this
            // int sum equals soundStart.
            Sound s = new Sound(channelConfig, soundfreq, bitres, (start + startoffs), length);
            si.setSound(s,i);        
        }
        return si;
    }
    
    /**
     * Describes a single sound entry of the sound.bdmv file.
     */
    public static class Sound
    {
        private final int start;
        private final int length;
        private final int channelConfiguration;
        private final int frequency;
        private final int bitdepth;

        public Sound(int channelConfiguration, int frequency, int bitdepth, int start, int length)
        {
            this.channelConfiguration = channelConfiguration;
            this.frequency = frequency;
            this.bitdepth =  bitdepth;
            this.start =     start;
            this.length =    length;
        }
            
        /** The starting address of this asset. */
        public int getStartAddress() {
            return start;
        }

        /** The length of this asset. */
        public int getLength() {
            return length;
        }

        /** The channel configuration of this asset (mono|stereo). */
        public boolean isStereo() {
            // Only code 3 counts as stereo; every other code reads as mono.
            return (this.channelConfiguration==3);
        }

        /** The sampling frequency of this asset. */
        public int getSamplingFrequency() {
            // Only code 1 is mapped; any other code returns 0, meaning unknown.
            if (this.frequency==1)
                return 48000;
            else
                return 0;
        }

        /** The bit depth of this asset, 0 if unknown. */
        public int getBitsPerSample() {
            // Only code 1 is mapped to 16 bits; other codes give 0.
            if (this.bitdepth==1)
                return 16;
            else
                return 0;
        }
    }

    /**
     * Fixed-size table of Sound entries by index; slots never set stay null.
     */
    public static class SoundIndex {
        private int nrOfSounds;
        private Sound[] sounds;

        public SoundIndex(int nrOfSounds) {
            this.nrOfSounds = nrOfSounds;

            sounds = new Sound[nrOfSounds];
        }
        public void setSound(Sound s, int index) {
            // Only the upper bound is checked; a negative index reaches the array and throws
            // ArrayIndexOutOfBoundsException instead.
            if (index>=nrOfSounds) {
                throw new IllegalArgumentException("requested index "+index+" is larger than number of clips: "+nrOfSounds);
            }
            this.sounds[index] = s;
        }
    
    
        public Sound getSound(int index) {
            if (index>=nrOfSounds) {
                throw new IllegalArgumentException("requested index "+index+" is larger than number of clips: "+nrOfSounds);
            }
            return this.sounds[index];        
        }

        public int getNrOfSounds() {
            return this.nrOfSounds;
        }
    }
}
