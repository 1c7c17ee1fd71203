/*
 * Holds the file, delay and volume of one Miposaur sound and builds the play-sound command from
 * them. The factories mirror the constructors, which default the delay to 0 and the volume to
 * 0xFF.
 */
package com.cyvetro.bluetoothrobotcontrollib.miposaur.sdk;

import com.cyvetro.bluetoothrobotcontrollib.RobotCommand;

/**
 * A sound to play on a Miposaur
 */
public class MiposaurRobotSound
{
    /**
     * Public and mutable; changes show up in the next robotCommand call.
     */
    public byte soundFile;
    public byte soundDelay;
    public byte soundVolume;

    public static MiposaurRobotSound create(byte soundFile)
    {
        return new MiposaurRobotSound(soundFile);
    }

    public static MiposaurRobotSound create(byte soundFile, byte soundDelay)
    {
        return new MiposaurRobotSound(soundFile, soundDelay);
    }

    public static MiposaurRobotSound create(byte soundFile, byte soundDelay, byte soundVolume)
    {
        return new MiposaurRobotSound(soundFile, soundDelay, soundVolume);
    }

    public MiposaurRobotSound(byte soundFile)
    {
        // A volume of 0xFF makes robotCommand send the short form.
        this(soundFile, (byte)0, (byte)0xFF);
    }

    public MiposaurRobotSound(byte soundFile, byte soundDelay)
    {
        this(soundFile, soundDelay, (byte)0xFF);
    }

    public MiposaurRobotSound(byte soundFile, byte soundDelay, byte soundVolume)
    {
        this.soundFile = soundFile;
        this.soundDelay = soundDelay;
        this.soundVolume = soundVolume;
    }

    public RobotCommand robotCommand()
    {
        RobotCommand result = null;
        // A volume of 0xFF means no volume is sent with the command
        if (soundVolume == (byte)0xFF)
        {
            // Short form sends two parameter bytes, e.g. create(3) yields file 3 and delay 0.
            result = RobotCommand.create(MiposaurCommandValues.kMiposaurPlaySound, soundFile, soundDelay);
        }
        else
        {
            // Long form sends file, delay and volume followed by a trailing zero byte.
            result = RobotCommand.create(MiposaurCommandValues.kMiposaurPlaySound, soundFile, soundDelay, soundVolume, (byte)0x0);
        }
        return result;
    }
}
