precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform vec2 singleStepOffset;
uniform vec4 params;

void main() {
    vec3 centre = texture2D(inputImageTexture, textureCoordinate).rgb;
    vec3 sum = centre;
    sum += texture2D(inputImageTexture, textureCoordinate + vec2(singleStepOffset.x, 0.0)).rgb;
    sum += texture2D(inputImageTexture, textureCoordinate - vec2(singleStepOffset.x, 0.0)).rgb;
    sum += texture2D(inputImageTexture, textureCoordinate + vec2(0.0, singleStepOffset.y)).rgb;
    sum += texture2D(inputImageTexture, textureCoordinate - vec2(0.0, singleStepOffset.y)).rgb;
    vec3 smoothed = mix(centre, sum / 5.0, params.x * params.y);
    vec3 bright = smoothed + vec3(params.z * 0.1);
    gl_FragColor = vec4(mix(smoothed, bright, params.w), 1.0);
}
