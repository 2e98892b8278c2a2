#version 150

// Placeholder program: draws the vertex colour.
uniform vec4 ColorModulator;

in vec4 vertexColor;
in vec2 texCoord0;

out vec4 fragColor;

void main() {
    fragColor = vertexColor * ColorModulator;
}
