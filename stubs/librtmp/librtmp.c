/*
 * Stand-in for the app's native library "librtmp" (LibRtmpMuxer's native methods), which is not
 * part of the sources. It hands on to Debian's librtmp: open() connects and publishes to the URL,
 * writeVideo()/writeAudio() wrap the encoders' codec-info and frame packets (H.264 Annex B, raw AAC)
 * in FLV video/audio tags and send them, close() disconnects, isConnected() asks librtmp.
 * Built by the pom with gcc against librtmp-dev into target/native/liblibrtmp.so.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <librtmp/rtmp.h>

static RTMP *rtmp;
static char *url_copy;
static unsigned char sps[256], pps[256];
static int sps_len, pps_len, video_header_sent, audio_header_sent;

static int send_packet(int type, const unsigned char *body, int size, long long timestamp) {
    RTMPPacket packet;
    int ok;
    if (!rtmp || !RTMP_IsConnected(rtmp) || !RTMPPacket_Alloc(&packet, size)) {
        return -1;
    }
    RTMPPacket_Reset(&packet);
    memcpy(packet.m_body, body, size);
    packet.m_packetType = type;
    packet.m_nChannel = type == RTMP_PACKET_TYPE_AUDIO ? 0x05 : 0x04;
    packet.m_headerType = RTMP_PACKET_SIZE_LARGE;
    packet.m_nTimeStamp = (uint32_t) timestamp;
    packet.m_hasAbsTimestamp = 1;
    packet.m_nInfoField2 = rtmp->m_stream_id;
    packet.m_nBodySize = size;
    ok = RTMP_SendPacket(rtmp, &packet, 0);
    RTMPPacket_Free(&packet);
    return ok ? size : -1;
}

/* Finds the next Annex B start code at or after from; returns its offset or length. */
static int next_start(const unsigned char *d, int from, int length, int *code_len) {
    for (int i = from; i + 3 <= length; i++) {
        if (d[i] == 0 && d[i + 1] == 0 && d[i + 2] == 1) {
            *code_len = 3;
            return i;
        }
        if (i + 4 <= length && d[i] == 0 && d[i + 1] == 0 && d[i + 2] == 0 && d[i + 3] == 1) {
            *code_len = 4;
            return i;
        }
    }
    *code_len = 0;
    return length;
}

static int send_video_header(long long timestamp) {
    int size = 16 + sps_len + pps_len, i = 0;
    unsigned char *body = malloc(size);
    int result;
    body[i++] = 0x17; body[i++] = 0x00; body[i++] = 0; body[i++] = 0; body[i++] = 0;
    body[i++] = 0x01; body[i++] = sps[1]; body[i++] = sps[2]; body[i++] = sps[3];
    body[i++] = 0xff; body[i++] = 0xe1;
    body[i++] = (sps_len >> 8) & 0xff; body[i++] = sps_len & 0xff;
    memcpy(body + i, sps, sps_len); i += sps_len;
    body[i++] = 0x01;
    body[i++] = (pps_len >> 8) & 0xff; body[i++] = pps_len & 0xff;
    memcpy(body + i, pps, pps_len); i += pps_len;
    result = send_packet(RTMP_PACKET_TYPE_VIDEO, body, i, timestamp);
    free(body);
    return result;
}

static int write_video(const unsigned char *d, int length, long long timestamp) {
    unsigned char *body = malloc(length * 2 + 16);
    int size = 5, keyframe = 0, frames = 0, code_len, start, header = 0, result = 0;
    start = next_start(d, 0, length, &code_len);
    if (start == length) {
        /* no start code: the whole packet is one NAL unit */
        start = 0;
        code_len = 0;
    }
    while (start < length) {
        int nal = start + code_len, next_len, next = next_start(d, nal, length, &next_len);
        int nal_len = next - nal, type = nal < length ? d[nal] & 0x1f : 0;
        if (nal_len > 0) {
            if (type == 7 && nal_len <= (int) sizeof(sps)) {
                memcpy(sps, d + nal, nal_len); sps_len = nal_len; header = 1;
            } else if (type == 8 && nal_len <= (int) sizeof(pps)) {
                memcpy(pps, d + nal, nal_len); pps_len = nal_len; header = 1;
            } else if (type != 9) {
                keyframe |= type == 5;
                body[size++] = (nal_len >> 24) & 0xff; body[size++] = (nal_len >> 16) & 0xff;
                body[size++] = (nal_len >> 8) & 0xff; body[size++] = nal_len & 0xff;
                memcpy(body + size, d + nal, nal_len);
                size += nal_len;
                frames++;
            }
        }
        start = next;
        code_len = next_len;
    }
    if (header && sps_len >= 4 && pps_len > 0) {
        result = send_video_header(timestamp);
        video_header_sent = result > 0;
    }
    if (frames > 0) {
        body[0] = keyframe ? 0x17 : 0x27; body[1] = 0x01; body[2] = 0; body[3] = 0; body[4] = 0;
        result = send_packet(RTMP_PACKET_TYPE_VIDEO, body, size, timestamp);
    }
    free(body);
    return result > 0 ? length : result;
}

static int write_audio(const unsigned char *d, int length, long long timestamp) {
    unsigned char *body = malloc(length + 2);
    int result;
    /* The first packet after open is the encoder's codec info (AudioSpecificConfig). */
    int config = !audio_header_sent && length <= 8;
    body[0] = 0xaf;
    body[1] = config ? 0x00 : 0x01;
    memcpy(body + 2, d, length);
    result = send_packet(RTMP_PACKET_TYPE_AUDIO, body, length + 2, timestamp);
    if (config && result > 0) {
        audio_header_sent = 1;
    }
    free(body);
    return result > 0 ? length : result;
}

static void disconnect(void) {
    if (rtmp) {
        RTMP_Close(rtmp);
        RTMP_Free(rtmp);
        rtmp = NULL;
    }
    free(url_copy);
    url_copy = NULL;
    sps_len = pps_len = video_header_sent = audio_header_sent = 0;
}

JNIEXPORT jint JNICALL Java_com_software_illusions_unlimited_filmit_sender_LibRtmpMuxer_open(
        JNIEnv *env, jobject self, jstring url, jint width, jint height) {
    const char *chars = (*env)->GetStringUTFChars(env, url, NULL);
    disconnect();
    url_copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, url, chars);
    rtmp = RTMP_Alloc();
    RTMP_Init(rtmp);
    rtmp->Link.timeout = 5;
    if (!RTMP_SetupURL(rtmp, url_copy)) {
        disconnect();
        return -1;
    }
    RTMP_EnableWrite(rtmp);
    if (!RTMP_Connect(rtmp, NULL)) {
        disconnect();
        return -2;
    }
    if (!RTMP_ConnectStream(rtmp, 0)) {
        disconnect();
        return -3;
    }
    return 0;
}

static jint write(JNIEnv *env, jbyteArray data, jint offset, jint length, jlong timestamp, int video) {
    jbyte *bytes;
    int result;
    if (!rtmp || length <= 0) {
        return -1;
    }
    bytes = malloc(length);
    (*env)->GetByteArrayRegion(env, data, offset, length, bytes);
    result = video ? write_video((unsigned char *) bytes, length, timestamp)
                   : write_audio((unsigned char *) bytes, length, timestamp);
    free(bytes);
    return result;
}

JNIEXPORT jint JNICALL Java_com_software_illusions_unlimited_filmit_sender_LibRtmpMuxer_writeVideo(
        JNIEnv *env, jobject self, jbyteArray data, jint offset, jint length, jlong timestamp) {
    return write(env, data, offset, length, timestamp, 1);
}

JNIEXPORT jint JNICALL Java_com_software_illusions_unlimited_filmit_sender_LibRtmpMuxer_writeAudio(
        JNIEnv *env, jobject self, jbyteArray data, jint offset, jint length, jlong timestamp) {
    return write(env, data, offset, length, timestamp, 0);
}

JNIEXPORT jint JNICALL Java_com_software_illusions_unlimited_filmit_sender_LibRtmpMuxer_close(
        JNIEnv *env, jobject self) {
    disconnect();
    return 0;
}

JNIEXPORT jboolean JNICALL Java_com_software_illusions_unlimited_filmit_sender_LibRtmpMuxer_isConnected(
        JNIEnv *env, jobject self) {
    return rtmp && RTMP_IsConnected(rtmp) ? JNI_TRUE : JNI_FALSE;
}
